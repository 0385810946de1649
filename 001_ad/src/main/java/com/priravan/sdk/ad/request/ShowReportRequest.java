package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdInfo2;

/**
 * 广告展示上报
 */
public class ShowReportRequest extends ThirdAdRequest {

    public ShowReportRequest(Context context, AdInfo2 adInfo) {
        super(context, adInfo);
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/show";
    }
}
