/*
 * Download report: it keeps everything from ThirdAdRequest and only overrides getPath with the
 * download endpoint.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdReportInfo;

/**
 * 广告下载上报
 */
public class DownloadReportRequest extends ThirdAdRequest {

    public DownloadReportRequest(Context context, AdReportInfo adInfo) {
        super(context, adInfo);
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/download";
    }
}
