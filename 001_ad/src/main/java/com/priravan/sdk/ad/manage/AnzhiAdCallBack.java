package com.priravan.sdk.ad.manage;

/**
 * 广告回调（横幅、开屏），由游戏实现
 */
public interface AnzhiAdCallBack {

    /**
     * 广告加载失败
     *
     * @param msg 失败原因
     */
    public void onLoadFailed(String msg);

    /**
     * 广告已展示
     */
    public void onShow();

    /**
     * 广告已关闭
     */
    public void onCloseAd();

    /**
     * 广告被点击
     */
    public void onAdClik();
}
