/*
 * Native "express" format built on AdBaseView: after a load it builds one of four prebuilt view
 * layouts chosen by the ad's layout type and hands the host a one-element list containing this
 * object. The host later calls `bindView` to place that view into a container, which reports a
 * show and fires an exposure callback. Failures and clicks go to AnzhiNativeAdCallBack instead of
 * the base class callback.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.manage.AnzhiNativeAdCallBack;
import com.priravan.sdk.ad.manage.NativeExpressViewData;
import com.priravan.sdk.ad.widget.NativeExpressBannerView;
import com.priravan.sdk.ad.widget.NativeExpressSingleImageView;
import com.priravan.sdk.ad.widget.NativeExpressSideImageView;
import com.priravan.sdk.ad.widget.NativeExpressStackedView;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves both as the loader and as the single NativeExpressViewData item given to the host.
 */
public class AzNativeExpressView extends AdBaseView implements NativeExpressViewData {
    private View expressView;
    /**
     * Replaces the base `callBack`, which the constructor sets to null.
     */
    private AnzhiNativeAdCallBack nativeCallBack;
    /**
     * Stored only; the layout is chosen from `adData.getAdtype()`, not from this value.
     */
    private int expressType;
    /**
     * Set by `setSize`; only the width has a getter here.
     */
    private int viewWidth;
    private int viewHeight;
    private NativeExpressBannerView bannerExpressView;
    private NativeExpressSingleImageView singleImageView;
    private NativeExpressSideImageView sideImageView;
    private NativeExpressStackedView stackedView;
    /**
     * Always holds exactly this object, added in the constructor.
     */
    List<NativeExpressViewData> nativeViews;

    public AzNativeExpressView(Activity activity, String appKey, String adId, AnzhiNativeAdCallBack callBack, int expressType) {
        // Passes null as the base callback, so the base `reportLoadError` is overridden below to
        // keep failures reaching the host.
        super(activity, appKey, adId, null);
        this.expressType = expressType;
        this.nativeCallBack = callBack;
        nativeViews = new ArrayList<NativeExpressViewData>();
        nativeViews.add(this);
    }

    public View getExpressView() {
        return expressView;
    }


    /**
     * Nothing to release here; the prebuilt views stay referenced until this object is dropped.
     */
    @Override
    public void onDestroy() {

    }

    /**
     * Reports an empty id straight away; an empty app key is caught inside `loadAdData`.
     */
    public void loadAd() {
        startAdSdk();
        if (TextUtils.isEmpty(adId)) {
            nativeCallBack.onAdFail("本地原生广告 id 为空");
            return;
        }
        loadAdData();
    }

    /**
     * 显示广告view的尺寸
     */
    public void setSize(int width, int height) {
        // Both values are only stored by this class.
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Builds exactly one view and keeps it both in `expressView` and in its type-specific field
     * for `bindView`. A layout type outside the four cases creates nothing and fires no callback,
     * so the host hears neither success nor failure.
     */
    @Override
    protected void onAdLoaded() {
        Logger.e("adInfo.getAdContentType()  :" + adData.getAdContentType());
        switch (adData.getAdtype()) {
            case AdInfo.AD_TYPE_NATIVE_UPPIC_DOWNTXT:
                expressView = bannerExpressView = new NativeExpressBannerView(activity, adData, this);
                nativeCallBack.onADLoaded(nativeViews);
                break;
            case AdInfo.AD_TYPE_NATIVE_LPIC_RTXT:
                expressView = sideImageView = new NativeExpressSideImageView(activity, adData, this);
                nativeCallBack.onADLoaded(nativeViews);
                break;
            case AdInfo.AD_TYPE_NATIVE_DPIC_DTXT:
                expressView = stackedView = new NativeExpressStackedView(activity, adData, this);
                nativeCallBack.onADLoaded(nativeViews);
                break;
            case AdInfo.AD_TYPE_NATIVE_PIC:
                expressView = singleImageView = new NativeExpressSingleImageView(activity, adData, this);
                nativeCallBack.onADLoaded(nativeViews);
                break;
        }
    }

    /**
     * The show is reported on every call, even when the view is already bound and
     * `bindExpressView` returns early.
     */
    @Override
    public void bindView(ViewGroup containerView) {
        subShowAd();
        switch (adData.getAdtype()) {
            case AdInfo.AD_TYPE_NATIVE_UPPIC_DOWNTXT:
                bindExpressView(containerView, bannerExpressView);
                break;
            case AdInfo.AD_TYPE_NATIVE_LPIC_RTXT:
                bindExpressView(containerView, sideImageView);
                break;
            case AdInfo.AD_TYPE_NATIVE_DPIC_DTXT:
                bindExpressView(containerView, stackedView);
                break;
            case AdInfo.AD_TYPE_NATIVE_PIC:
                bindExpressView(containerView, singleImageView);
                break;
        }
    }

    /**
     * Does nothing for a null view or container, and also when the view is already the container's
     * first child, which keeps repeated binds from firing exposure again.
     */
    private void bindExpressView(ViewGroup containerView, View expressAdView) {
        if (expressAdView == null || containerView == null) {
            return;
        }
        // Clears any other content so the ad becomes the container's only child.
        if (containerView.getChildCount() > 0) {
            if (containerView.getChildAt(0) == expressAdView) {
                return;
            }
            containerView.removeAllViews();
        }
        // A view can have only one parent, so it is detached from a previous container before the
        // add.
        if (null != expressAdView.getParent()) {
            ((ViewGroup) expressAdView.getParent()).removeView(expressAdView);
        }
        containerView.addView(expressAdView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (nativeCallBack != null) {
            nativeCallBack.onAdExposure(this);
        }

    }

    @Override
    public void destroy() {

    }

    /**
     * Routes base-class failures, including the empty-id and non-200 cases, to the native
     * callback.
     */
    @Override
    protected void reportLoadError(String msg) {
        if (nativeCallBack != null) {
            nativeCallBack.onAdFail(msg);
        }
    }

    /**
     * The click is handled (reported and opened or downloaded) before the host is notified.
     */
    public void loadadUrl() {
        handleAdClick();
        if (nativeCallBack != null) {
            nativeCallBack.onAdClik(this);
        }
    }

    /**
     * Returns 0 until `setSize` is called.
     */
    public int getWidth() {
        return viewWidth;
    }
}
