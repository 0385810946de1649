/*
 * Plain data holder for one ad, with getters and setters and no validation: its name, download and
 * icon URLs, title, description, id, type and content type. The static constants are the type
 * codes 11 through 17 for banner, interstitial, splash and the native layouts.
 */
package com.priravan.sdk.ad.info;

/*bean实体*/

public class AdInfo {
    /** 广告名称 */
    private String adName;

    /** 广告的下载地址 */
    private String adLoadUrl;

    /** 广告的ICON地址 */
    private String iconUrl;

    /** 广告的类型 */

    private int adType;

    /** 广告的ICON地址2 */
    private String iconUrl2 ;


    public String getAdName() {
        return adName;
    }

    public void setAdName(String adName) {
        this.adName = adName;
    }

    public String getAdLoadUrl() {
        return adLoadUrl;
    }

    public void setAdLoadUrl(String adLoadUrl) {
        this.adLoadUrl = adLoadUrl;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }


    /**
     * The accessor names spell "Adtype" while the field is adType, so calls use getAdtype and
     * setAdtype.
     */
    public int getAdtype() {
        return adType;
    }

    public void setAdtype(int adtype) {
        this.adType = adtype;
    }

    public String getIconUrl2() {
        return iconUrl2;
    }

    public void setIconUrl2(String iconUrl2) {
        this.iconUrl2 = iconUrl2;
    }


    /** 广告id */
    private long adId;

    /**
     * 广告内容类型
     */
    private int adContentType;

    private String subExp;

    private String adTitle;
    private String adDesc;


    public long getAdId() {
        return adId;
    }

    public void setAdId(long adId) {
        this.adId = adId;
    }

    public int getAdContentType() {
        return adContentType;
    }

    public void setAdContentType(int adContentType) {
        this.adContentType = adContentType;
    }

    public String getSubExp() {
        return subExp;
    }

    public void setSubExp(String subExp) {
        this.subExp = subExp;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getAdDesc() {
        return adDesc;
    }

    public void setAdDesc(String adDesc) {
        this.adDesc = adDesc;
    }

    /**
     * 广告类型开屏广告
     */
    public static final int AD_TYPE_SPLASH = 13;
    /**
     * 广告类型
     * 横幅广告
     */
    public static final int AD_TYPE_BANNER = 11;
    /**
     * 广告类型
     * 插屏广告
     */
    public static final int AD_TYPE_INSTAER = 12;

    /**
     * 广告类型
     *原生UI 上图下文
     */
    public static final int AD_TYPE_NATIVE_UPPIC_DOWNTXT = 14;

    /**
     * 广告类型
     *原生UI 左图右文
     */
    public static final int AD_TYPE_NATIVE_LPIC_RTXT = 15;

    /**
     * 广告类型
     *原生UI 大图片加文字
     */
    public static final int AD_TYPE_NATIVE_DPIC_DTXT = 16;

    public static final int AD_TYPE_NATIVE_PIC = 17;

}
