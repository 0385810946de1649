/*
 * Splash format built on AdBaseView: a placeholder view is shown at once, and after a successful
 * load the SplashView fills `container` and the placeholder is hidden. `closed` keeps a late load
 * from showing after `onDestroy` and makes each path fire `onCloseAd` only once. A click on a web
 * ad closes through `onResume` when the user returns, while a download ad closes immediately.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.widget.SplashView;

/**
 * 开屏广告
 */
public class AzSplashAd extends AdBaseView {

    /**
     * Countdown in seconds exposed to SplashView through `getDelayTimes`; 3 unless changed before
     * the view is built.
     */
    private int delayTimes = 3;
    private SplashView splashView;
    private ViewGroup container;
    /**
     * Set by `openAd`; it changes how `onResume` and `closeAzAD` behave.
     */
    private boolean adOpened = false;
    /**
     * 是否已经关闭广告
     */
    private boolean closed = false;
    /**
     * Made visible in the constructor and hidden once the splash view is added.
     */
    private View placeholderView;


    /**
     * @param activity    用于展示窗口
     * @param appKey      安智应用key
     * @param adId        广告id
     * @param callBack    广告回调
     * @param container   用于add广告view
     * @param thirdAdView 本地图片,代替查询广告位过程过度视图
     */
    public AzSplashAd(Activity activity, String appKey, String adId, AnzhiAdCallBack callBack, ViewGroup container, final View thirdAdView) {
        super(activity, appKey, adId, callBack);
        this.container = container;
        placeholderView = thirdAdView;
        // Posted to the UI thread because the constructor may be called from another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thirdAdView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Only marks the ad closed, so a load still in flight is ignored by `onAdLoaded`.
     */
    @Override
    public void onDestroy() {
        closed = true;
    }

    /**
     * Unlike the other formats, this skips any id check here; empty values fail inside
     * `loadAdData`.
     */
    public void loadAd() {
        startAdSdk();
        loadAdData();
    }

    @Override
    protected void onAdLoaded() {
        // Guards against a load that finishes after `onDestroy` or a close.
        if (closed) {
            return;
        }
        splashView = new SplashView(activity, adData, this);
        container.addView(splashView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        placeholderView.setVisibility(View.GONE);
        callBack.onShow();
        subShowAd();
    }

    public void setDelayTimes(int delayTimes) {
        this.delayTimes = delayTimes;
    }


    /**
     * 需要在Activity的onResume中调用
     */
    public void onResume() {
        // For example, after a web-ad click opened WebActivity, returning to the host activity
        // lands here and closes the splash once.
        if (adOpened && !closed) {
            closed = true;
            callBack.onCloseAd();
        }
    }


    /**
     * Ignored after a click, because the close then comes from `onResume` or `openAd`; a null
     * callback also leaves `closed` unchanged.
     */
    public void closeAzAD() {
        if (null != callBack) {
            if (!adOpened) {
                callBack.onCloseAd();
                closed = true;
            }
        }
    }

    public void openAd() {
        callBack.onAdClik();
        adOpened = true;
        handleAdClick();
        // A download (type 1) starts no activity, so there is no `onResume` to rely on and the
        // splash closes right away.
        if (adData.getAdContentType() == 1) {
            callBack.onCloseAd();
            closed = true;
        }
    }

    public int getDelayTimes() {
        return delayTimes;
    }
}
