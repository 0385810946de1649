/*
 * Plain mutable holder for what a report request sends: the ad position, the server-issued click
 * and show keys, extra ad data, the click coordinates as JSON, and the third-party platform
 * number, position id and app id. Every field starts unset (null, or 0 for thrNum) and is filled
 * only through setters. Nothing is checked or derived here.
 */
package com.priravan.sdk.ad.info;

import org.json.JSONObject;

/**
 * 上报用的广告信息：广告位、服务端下发的点击/展示key、第三方平台信息及点击坐标
 */
public class AdReportInfo {

    /** 广告位id */
    private String azAdid;

    /** 点击上报key */
    private String clikKey;

    /** 展示上报key */
    private String showKey;

    /** 广告附加信息 */
    private String adexp;

    /** 点击坐标 */
    private JSONObject json;

    /** 第三方平台编号 */
    private int thrNum;

    /** 第三方广告位id */
    private String thrAdId;

    /** 第三方平台应用id */
    private String thrPlatformId;

    public String getAzAdid() {
        return azAdid;
    }

    public void setAzAdid(String azAdid) {
        this.azAdid = azAdid;
    }

    public String getClikKey() {
        return clikKey;
    }

    public void setClikKey(String clikKey) {
        this.clikKey = clikKey;
    }

    public String getShowKey() {
        return showKey;
    }

    public void setShowKey(String showKey) {
        this.showKey = showKey;
    }

    public String getAdexp() {
        return adexp;
    }

    public void setAdexp(String adexp) {
        this.adexp = adexp;
    }

    public JSONObject getJson() {
        return json;
    }

    /**
     * Stores the reference as given, so later changes to the same JSONObject are seen by anything
     * that reads it from here.
     */
    public void setJson(JSONObject json) {
        this.json = json;
    }

    public int getThrNum() {
        return thrNum;
    }

    /**
     * 0 is also the default, so an unset number cannot be told apart from platform 0.
     */
    public void setThrNum(int thrNum) {
        this.thrNum = thrNum;
    }

    public String getThrAdId() {
        return thrAdId;
    }

    public void setThrAdId(String thrAdId) {
        this.thrAdId = thrAdId;
    }

    public String getThrPlatformId() {
        return thrPlatformId;
    }

    public void setThrPlatformId(String thrPlatformId) {
        this.thrPlatformId = thrPlatformId;
    }
}
