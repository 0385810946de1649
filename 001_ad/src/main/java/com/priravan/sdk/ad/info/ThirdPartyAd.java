/*
 * Mutable holder for one third-party ad placement: the platform's app id, placement id, platform
 * number and secret. The strings start null and platId starts at 0 until the matching setter is
 * called.
 */
package com.priravan.sdk.ad.info;

/**
 * 第三方平台广告位信息
 */
public class ThirdPartyAd {

    /** 平台应用id */
    private String platAppId;

    /** 平台广告位id */
    private String platAdPlacesId;

    /** 平台编号 */
    private int platId;

    /** 平台密钥 */
    private String platSecret;

    public String getPlatAppId() {
        return platAppId;
    }

    public void setPlatAppId(String platAppId) {
        this.platAppId = platAppId;
    }

    public String getPlatAdPlacesId() {
        return platAdPlacesId;
    }

    public void setPlatAdPlacesId(String platAdPlacesId) {
        this.platAdPlacesId = platAdPlacesId;
    }

    public int getPlatId() {
        return platId;
    }

    public void setPlatId(int platId) {
        this.platId = platId;
    }

    public void setPlatSecret(String platSecret) {
        this.platSecret = platSecret;
    }
}
