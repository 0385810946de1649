/*
 * Carries the ad position id for an ad-info request; it stays null until setAdid is called.
 */
package com.priravan.sdk.ad.info;

/**
 * 获取广告信息请求的参数
 */
public class AdIdRequestParams {

    /** 广告位id */
    private String adid;

    public String getAdid() {
        return adid;
    }

    public void setAdid(String adid) {
        this.adid = adid;
    }
}
