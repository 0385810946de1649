/*
 * Error report: the ThirdAdRequest payload plus one extra JSON field, keyed AD_AZ_ERR_MSG, that
 * carries the failure text to the error endpoint.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdReportInfo;

import org.json.JSONObject;

/**
 * 广告错误上报，带上错误信息
 */
public class ErrorReportRequest extends ThirdAdRequest {

    public static final String AD_AZ_ERR_MSG = "AD_AZ_ERR_MSG";

    private String errMsg;

    public ErrorReportRequest(Context context, AdReportInfo adInfo, String errMsg) {
        super(context, adInfo);
        this.errMsg = errMsg;
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad/error";
    }

    @Override
    public void createJsonData(JSONObject json) throws Exception {
        // The base fields are written first and the error text is added afterwards. With a null
        // errMsg, JSONObject.put removes the key instead of writing it.
        super.createJsonData(json);
        json.put(AD_AZ_ERR_MSG, errMsg);
    }
}
