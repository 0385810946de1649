/*
 * Click report: it keeps everything from ThirdAdRequest and only overrides getPath with the click
 * endpoint.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdReportInfo;

/**
 * 广告点击上报
 */
public class ClickReportRequest extends ThirdAdRequest {

    public ClickReportRequest(Context context, AdReportInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/click";
    }
}
