/*
 * Handle the game receives for each loaded native ad: bindView shows it and destroy releases it.
 */
package com.priravan.sdk.ad.manage;

import android.view.ViewGroup;

/**
 * 加载完成的原生模板广告，游戏通过bindView把广告放进自己的容器
 */
public interface NativeExpressViewData {

    /**
     * 把广告视图添加到容器中展示
     */
    public void bindView(ViewGroup containerView);

    public void destroy();
}
