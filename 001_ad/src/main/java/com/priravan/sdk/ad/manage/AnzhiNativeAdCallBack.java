package com.priravan.sdk.ad.manage;

import java.util.List;

/**
 * 原生模板广告回调，由游戏实现
 */
public interface AnzhiNativeAdCallBack {

    /**
     * 广告加载失败
     *
     * @param msg 失败原因
     */
    public void onAdFail(String msg);

    /**
     * 广告加载完成
     */
    public void onADLoaded(List<NativeExpressViewData> list);

    /**
     * 广告已展示到容器中
     */
    public void onAdExposure(NativeExpressViewData data);

    /**
     * 广告被点击
     */
    public void onAdClik(NativeExpressViewData data);
}
