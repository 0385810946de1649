/*
 * Show report: it keeps everything from ThirdAdRequest and only overrides getPath with the show
 * endpoint.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdReportInfo;

/**
 * 广告展示上报
 */
public class ShowReportRequest extends ThirdAdRequest {

    public ShowReportRequest(Context context, AdReportInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/show";
    }
}
