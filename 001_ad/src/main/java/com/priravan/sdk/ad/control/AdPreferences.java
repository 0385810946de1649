/*
 * Persists ad-related values in one private SharedPreferences file: a session id string, per-ad
 * download entries keyed by a fixed prefix plus the ad id, and a JSON array of download ids stored
 * under a separate key. Every accessor opens the same named file through the application context
 * that the lazily created singleton captured, and each write commits synchronously. Removing an id
 * clears its per-ad entry first and then rewrites the id list without it, so both stay in step.
 */
package com.priravan.sdk.ad.control;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.priravan.sdk.ad.info.AdReportInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告使用缓存
 */
public class AdPreferences {

    private static final String PREF_ADSID = "KEY_AD_SID";


    private static AdPreferences instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreferences(context);
        }
        return instance;
    }


    private AdPreferences(Context context) {
        // Keeps the application context rather than the one passed in, so the singleton does not
        // hold an Activity alive.
        appContext = context.getApplicationContext();
    }

    private Context appContext;

    private Object lock = new Object();

    public SharedPreferences getSharedPreference() {
        return appContext.getSharedPreferences("az_ui_ad_sdk", Context.MODE_PRIVATE);
    }

    public SharedPreferences.Editor getEdit() {
        return appContext.getSharedPreferences("az_ui_ad_sdk",
                Context.MODE_PRIVATE).edit();
    }


    private String getPreferenceString(String preferenceName) {
        SharedPreferences preferences = getSharedPreference();

        // Returns null when the key was never written.
        return preferences.getString(preferenceName, null);
    }

    public String getAdsid() {
        return getPreferenceString(PREF_ADSID);
    }

    public void putAdsid(String sid) {
        SharedPreferences.Editor editor = getEdit();
        editor.putString(PREF_ADSID, sid);
        // commit writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }

    public void putSubDownInfo(String adId, AdReportInfo adInfo) {
        JSONObject jsonObject = new JSONObject();
        this.getEdit().putString("ZHIMENG" + adId, jsonObject.toString()).commit();
    }

    public AdReportInfo getSubDownInfo(String adId) {
        AdReportInfo adInfo = new AdReportInfo();
        try {
            String s = getPreferenceString("ZHIMENG" + adId);
            if (s != null) {
                JSONObject jsonObject = new JSONObject(s);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return adInfo;
    }

    /**
     * 移除其相关下载信息
     */
    public void removeDownIds(String aId) {
        removeDownInfo(aId);
        JSONArray jsonArray = getDownIds();
        JSONArray remainingIds = new JSONArray();
        // With a null id or an empty stored list the loop is skipped, so an empty array is written
        // and the stored list is cleared.
        if (jsonArray != null && jsonArray.length() > 0 && aId != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Drops every occurrence equal to the id, so ["7","9","7"] with "7" leaves ["9"].
                if (!aId.equals(jsonArray.optString(i))) {
                    remainingIds.put(jsonArray.optString(i));
                }
            }
        }
        this.getEdit().putString("ZHIMENG" + "_DOWNIDS",
                remainingIds.toString()).commit();
    }

    /**
     * 移除下载应用信息
     */
    public void removeDownInfo(String adId) {
        this.getEdit().remove("ZHIMENG" + adId).commit();
    }

    /**
     * 记录下载的id
     */
    public void putDownIds(String adId) {
        JSONArray jsonArray = getDownIds();
        if (jsonArray == null) {
            jsonArray = new JSONArray();
        }
        // Duplicates are not checked, so putting the same id twice stores it twice.
        jsonArray.put(adId);
        this.getEdit().putString("ZHIMENG" + "_DOWNIDS", jsonArray.toString()).commit();
    }

    public JSONArray getDownIds() {
        SharedPreferences sharedPreferences = getSharedPreference();
        String downIds = sharedPreferences.getString("ZHIMENG" + "_DOWNIDS", null);
        // A missing or empty value and unparsable text both yield an empty array, so callers never
        // receive null.
        if (TextUtils.isEmpty(downIds)) {
            return new JSONArray();
        }
        try {
            return new JSONArray(downIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONArray();
    }

}
