/*
 * Reports an event from a third-party ad network. createJsonData copies the position, click and
 * show keys, the extra data, the coordinates JSON, and the third-party ad, position and platform
 * ids from an AdReportInfo into the request body.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.info.AdReportInfo;

import org.json.JSONObject;

public class ThirdAdRequest extends BaseRequest {

    public static final String AZ_APPKEY = "AZ_APPKEY";
    public static final String AD_AZ_AD_EXTRA = "AD_AZ_AD_EXTRA";
    public static final String AD_AZ_AD_COORD = "AD_AZ_AD_COORD";
    public static final String AD_THRAD_APPID = "AD_THRAD_APPID";

    private AdReportInfo reportInfo;

    /**
     * Uses the one-argument base constructor, so appKey is null and JSONObject.put leaves
     * AZ_APPKEY out of the body.
     */
    public ThirdAdRequest(Context context, AdReportInfo reportInfo) {
        super(context);
        this.reportInfo = reportInfo;
    }

    @Override
    protected String getPath() {
        return null;
    }

    @Override
    public void createJsonData(JSONObject json) throws Exception {
        json.put(AZ_APPKEY, appKey);
        json.put("AD_AZ_CLICK_KEY", reportInfo.getClikKey());
        json.put("AD_AZ_SHOW_KEY", reportInfo.getShowKey());
        json.put("AD_AZ_POSID", reportInfo.getAzAdid());

        json.put(AD_AZ_AD_EXTRA, reportInfo.getAdexp());
        json.put(AD_AZ_AD_COORD, reportInfo.getJson());
        json.put("AD_THRAD_ID", reportInfo.getThrNum());
        json.put("AD_THRAD_POSID", reportInfo.getThrAdId());
        json.put(AD_THRAD_APPID, reportInfo.getThrPlatformId());
    }

    /**
     * The reply body is not used: getData() stays null, and only getCode() and getCodeDesc() carry
     * the outcome.
     */
    @Override
    public Object onResponse(int code, JSONObject json) throws Exception {
        return null;
    }
}
