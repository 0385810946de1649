package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdInfo2;

/**
 * 广告下载上报
 */
public class DownloadReportRequest extends ThirdAdRequest {

    public DownloadReportRequest(Context context, AdInfo2 adInfo) {
        super(context, adInfo);
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/download";
    }
}
