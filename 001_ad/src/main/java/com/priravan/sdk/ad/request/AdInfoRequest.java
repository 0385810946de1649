/*
 * Fetches ad info for one ad position. The shared request envelope gets the position id and app
 * key added. The ui_ssid the server returns is stored in AdPreferences, and BaseRequest.getPostUrl
 * reads it from there to add to later request URLs.
 */
package com.priravan.sdk.ad.request;

import android.content.Context;

import com.priravan.sdk.ad.control.AdPreferences;
import com.priravan.sdk.ad.info.AdIdRequestParams;

import org.json.JSONObject;

public class AdInfoRequest extends BaseRequest {

    public final String KAY = "GET_AD_INFO";
    public final String AZ_APPKEY = "AZ_APPKEY";
    public final String AZ_ADID = "AD_AZ_POSID";
    public final String AZ_TYPE = "AZ_TYPE";

    private AdIdRequestParams params;

    public AdInfoRequest(Context context, String appKey, AdIdRequestParams params) {
        super(context, appKey);
        this.params = params;
    }

    @Override
    protected String getPath() {
        return "/ui/sdk/ad";
    }

    @Override
    public void createJsonData(JSONObject json) throws Exception {
        json.put(AZ_ADID, params.getAdid());
        json.put(AZ_APPKEY, appKey);
    }

    @Override
    public JSONObject onResponse(int code, JSONObject json) throws Exception {
        // optString yields an empty string when ui_ssid is absent, and that empty value is stored
        // as well.
        String sid = json.optString("ui_ssid");
        AdPreferences.getInstance(mContext).putAdsid(sid);
        return json;
    }

}
