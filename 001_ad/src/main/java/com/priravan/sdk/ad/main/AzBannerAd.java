/*
 * Banner format built on AdBaseView. When the caller supplies no root view, `loadAd` creates a
 * LinearLayout and adds it as a non-focusable panel window sized 320×50 dp by default and placed
 * by the offset codes. Otherwise the banner goes into the caller's view group. After a successful
 * load, `onAdLoaded` adds an AdBannerView and reports the show. `closeAzAD` and `onDestroy` remove
 * the window only in the self-created case, where `windowManager` is set.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.DisplayUtil;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.widget.AdBannerView;

/**
 * 安智广告banner条
 */
public class AzBannerAd extends AdBaseView {

    /**
     * 广告根布局
     * 1、rootView=null 时创建自带的LinearLayout，通过WindowManager.addView(rootView...)方法添加到窗口顶层，再在上面添加AdBannerView。
     * 2、rootView!=null 时由外部传入，我们只在上面添加广告view，不进行WindowManager的addView操作，由外部控制这个view。
     */
    private ViewGroup rootView;
    /**
     * The offset codes apply only when `rootView` is null; the root-view constructor leaves both
     * at 0.
     */
    private int offsetX;
    private int offsetY;
    /**
     * -1 or any non-positive value selects the 320 dp default width; it must be set before
     * `loadAd`, because `initRootView` reads it.
     */
    private int widthSize = -1;
    /**
     * Both stay null when the caller supplied `rootView`, and null-checks of `windowManager`
     * elsewhere rely on that.
     */
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private AdBannerView bannerView;


    /**
     * @param activity
     * @param appKey   appkey
     * @param adId     广告ID,安智平台唯一标记
     * @param callBack 安智本地广告回调
     * @param rootView 广告根布局,rootView=null 时采用自带的线性布局
     */
    public AzBannerAd(Activity activity, String appKey, String adId, AnzhiAdCallBack callBack, ViewGroup rootView) {
        super(activity, appKey, adId, callBack);
        this.rootView = rootView;
    }

    /**
     * @param activity
     * @param appKey   appkey
     * @param adId     广告ID,安智平台唯一标记
     * @param callBack 安智本地广告回调
     * @param offsetX  显示的x坐标(-1左边,-2右边,-3居中,大于等于0为绝对坐标)
     * @param offsetY  显示的y坐标(-1顶部,-2底部,-3居中,大于等于0为绝对坐标)
     */
    public AzBannerAd(Activity activity, String appKey, String adId, AnzhiAdCallBack callBack, int offsetX, int offsetY) {
        super(activity, appKey, adId, callBack);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }


    /**
     * Order: the id check first, then the window must exist before `loadAdData`, because
     * `onAdLoaded` adds the banner to `rootView`.
     */
    public void loadAd() {
        startAdSdk();
        if (TextUtils.isEmpty(adId)) {
            callBack.onLoadFailed("banner adid is null");
            return;
        }
        initRootView();
        loadAdData();
    }

    private void initRootView() {
        if (rootView == null) {
            rootView = new LinearLayout(activity);
            // For example, at density 3.0 the default gives 960×150 px.
            int sizeWidth = widthSize > 0 ? widthSize : DisplayUtil.dip2px(activity, 320.0F);
            int sizeHeight = DisplayUtil.dip2px(activity, 50.0F);
            layoutParams = new WindowManager.LayoutParams();
            windowManager = activity.getWindowManager();
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL; //显示在所属应用窗口之上。
            layoutParams.format = PixelFormat.RGBA_8888;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE; //窗口不获取焦点，按键事件传给后面的窗口。
            layoutParams.gravity = Gravity.LEFT | Gravity.TOP;//设置窗口的重力方向
            layoutParams.width = sizeWidth;
            layoutParams.height = sizeHeight;
            // The y checks are independent; a negative code other than -1, -2 or -3 leaves y at
            // the LayoutParams default of 0.
            if (offsetY == -1) {
                layoutParams.y = 0;
            }
            if (offsetY == -2) {
                // Bottom edge: with a 1920 px screen and a 150 px banner, y = 1770; -3 would give
                // 960 - 75 = 885.
                layoutParams.y = DensityUtils.getScreenHeight(activity) - sizeHeight;
            }
            if (offsetY == -3) {
                layoutParams.y = DensityUtils.getScreenHeight(activity) / 2 - sizeHeight / 2;
            }
            if (offsetY >= 0) {
                layoutParams.y = offsetY;
            }

            if (offsetX == -1) {
                layoutParams.x = 0;
            }
            if (offsetX == -2) {
                // Right edge: with a 1080 px screen and a 960 px banner, x = 120; -3 would give
                // 540 - 480 = 60.
                layoutParams.x = DensityUtils.getScreenWidth(activity) - sizeWidth;
            }
            if (offsetX == -3) {
                layoutParams.x = DensityUtils.getScreenWidth(activity) / 2 - sizeWidth / 2;
            }
            if (offsetX >= 0) {
                layoutParams.x = offsetX;
            }
            // Adds the overlay window immediately, before any ad has loaded.
            windowManager.addView(rootView, layoutParams);
        }
    }

    /**
     * Removes the window only if this class created it and it is still attached, so a second call
     * does nothing.
     */
    @Override
    public void onDestroy() {
        if (null != windowManager && rootView.isAttachedToWindow()) {
            windowManager.removeView(rootView);
        }
    }

    @Override
    protected void onAdLoaded() {
        bannerView = new AdBannerView(activity, adData, this);
        // The height is fixed at 50 dp regardless of `widthSize`; the width wraps the banner
        // content.
        rootView.addView(bannerView, ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(activity, 50.0F));
        subShowAd();
        if (null != callBack) {
            callBack.onShow();
        }
    }

    public void setWidthSize(int widthSize) {
        this.widthSize = widthSize;
    }


    /**
     * Removes the window without checking whether it is still attached, then notifies the
     * callback.
     */
    public void closeAzAD() {
        if (null != windowManager) {
            windowManager.removeView(rootView);
        }
        if (null != callBack) {
            callBack.onCloseAd();
        }
    }

    /**
     * Notifies the callback before `handleAdClick` reports the click and opens or downloads the
     * ad.
     */
    public void openAd() {
        callBack.onAdClik();
        handleAdClick();
    }


    public ViewGroup getRootView() {
        return rootView;
    }
}
