/*
 * Wires the ad SDK into a screen built in code and records every callback. onCreate reads the
 * intent, can point BaseRequest at another server, lays out a content column under a full-screen
 * splash layer, and registers with InterAdDispatcher. It then starts the splash, banner and native
 * loads whose ids were given. Every callback, including the interstitial's interCallByid, goes
 * through print, which appends to log and writes to stdout and logcat.
 */
package com.priravan.example;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.priravan.sdk.ad.activity.InterstitialAzADActivity;
import com.priravan.sdk.ad.control.InterAdDispatcher;
import com.priravan.sdk.ad.control.InterAdListener;
import com.priravan.sdk.ad.main.AzBannerAd;
import com.priravan.sdk.ad.main.AzNativeExpressView;
import com.priravan.sdk.ad.main.AzSplashAd;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.manage.AnzhiNativeAdCallBack;
import com.priravan.sdk.ad.manage.NativeExpressViewData;
import com.priravan.sdk.ad.request.BaseRequest;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The example game's ad screen: a banner on top, a native ad below it, a splash over the screen
 * and a button that starts the interstitial. Every answer of the SDK is printed (System.out and
 * Log) and kept in {@link #log}.
 *
 * Extras: EXTRA_AD_SERVER (the ad server address), EXTRA_APP_KEY, and the ad positions
 * EXTRA_BANNER_ID, EXTRA_SPLASH_ID, EXTRA_NATIVE_ID (with EXTRA_NATIVE_TYPE); a position left out
 * is not loaded. EXTRA_INTER_ICON_URL is the image the interstitial shows.
 */
public class AdDemoActivity extends Activity implements InterAdListener {

    private static final String TAG = "AdDemo";

    public static final String EXTRA_AD_SERVER = "ad_server";
    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_BANNER_ID = "banner_id";
    public static final String EXTRA_SPLASH_ID = "splash_id";
    public static final String EXTRA_NATIVE_ID = "native_id";
    public static final String EXTRA_NATIVE_TYPE = "native_type";
    public static final String EXTRA_INTER_ICON_URL = "inter_icon_url";

    /**
     * Used only when the extra is missing; an extra that is present but null is taken as null.
     */
    public static final String DEFAULT_APP_KEY = "example-app-key";
    /** The id the interstitial hands back to InterAdListener (its INTER_AD_TIP_TIME). */
    public static final long INTER_ID = 7001L;

    /** What the SDK handed back, in order. */
    public final List<String> log = new CopyOnWriteArrayList<String>();

    public LinearLayout bannerBox;
    public FrameLayout nativeBox;
    /**
     * Added to the root after the content, so it covers the banner and native boxes until it is
     * hidden.
     */
    public FrameLayout splashBox;
    /**
     * Grey filler inside splashBox, passed to AzSplashAd together with the box.
     */
    public View splashPlaceholder;
    public Button interButton;

    /**
     * Each load call replaces this field, and loadBanner and loadFloatingBanner share it, so only
     * the latest banner is kept.
     */
    public AzBannerAd banner;
    public AzSplashAd splash;
    public AzNativeExpressView nativeAd;
    /**
     * Set only when the native ad loads; it stays null before that and after a failure.
     */
    public List<NativeExpressViewData> nativeAds;

    private String appKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Applied before any ad object is created below, so every load in this run uses the given
        // server.
        if (intent.hasExtra(EXTRA_AD_SERVER)) {
            BaseRequest.setServerUrl(intent.getStringExtra(EXTRA_AD_SERVER));
        }
        appKey = intent.hasExtra(EXTRA_APP_KEY) ? intent.getStringExtra(EXTRA_APP_KEY) : DEFAULT_APP_KEY;

        FrameLayout root = new FrameLayout(this);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        bannerBox = new LinearLayout(this);
        content.addView(bannerBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        interButton = new Button(this);
        interButton.setText("Interstitial");
        interButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon URL is read from the intent at click time; without the extra, the
                // interstitial gets null.
                showInterstitial(getIntent().getStringExtra(EXTRA_INTER_ICON_URL));
            }
        });
        content.addView(interButton, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        nativeBox = new FrameLayout(this);
        content.addView(nativeBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        root.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        splashBox = new FrameLayout(this);
        splashPlaceholder = new View(this);
        splashPlaceholder.setBackgroundColor(Color.DKGRAY);
        splashBox.addView(splashPlaceholder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        root.addView(splashBox, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(root);

        // Makes this activity the receiver of interCallByid for interstitial close and click
        // events.
        InterAdDispatcher.getInstance().addCalls(this);
        // The splash starts first, then the banner, then the native ad. Each is skipped when its
        // extra is absent, but an extra that is present with a null id is still loaded.
        if (intent.hasExtra(EXTRA_SPLASH_ID)) {
            loadSplash(intent.getStringExtra(EXTRA_SPLASH_ID));
        }
        if (intent.hasExtra(EXTRA_BANNER_ID)) {
            loadBanner(intent.getStringExtra(EXTRA_BANNER_ID));
        }
        if (intent.hasExtra(EXTRA_NATIVE_ID)) {
            // The native type defaults to 0 when its extra is missing.
            loadNative(intent.getStringExtra(EXTRA_NATIVE_ID), intent.getIntExtra(EXTRA_NATIVE_TYPE, 0));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash asks to be told when the game comes back after its ad was opened.
        if (splash != null) {
            splash.onResume();
        }
    }

    /** A banner in the game's own banner box. */
    public void loadBanner(String adId) {
        // The banner sits inside bannerBox in the game's own layout, and its callbacks are printed
        // with the prefix "banner".
        banner = new AzBannerAd(this, appKey, adId, new AdCallBack("banner"), bannerBox);
        banner.loadAd();
    }

    /** A banner in its own window layer at offsetX/offsetY (-1 left/top, -2 right/bottom, -3 centre). */
    public void loadFloatingBanner(String adId, int offsetX, int offsetY) {
        // Uses the offset codes from the javadoc above: offsetX -2 with offsetY -1 places the
        // banner in the top-right corner.
        banner = new AzBannerAd(this, appKey, adId, new AdCallBack("banner"), offsetX, offsetY);
        banner.loadAd();
    }

    public void loadSplash(String adId) {
        // The box is made visible again before each load, since the close of an earlier splash hid
        // it.
        splashBox.setVisibility(View.VISIBLE);
        splash = new AzSplashAd(this, appKey, adId, new AdCallBack("splash") {
            @Override
            public void onCloseAd() {
                super.onCloseAd();
                // Hiding the box after the base print uncovers the content underneath; the
                // placeholder stays inside the hidden box.
                splashBox.setVisibility(View.GONE);
            }
        }, splashBox, splashPlaceholder);
        splash.loadAd();
    }

    public void loadNative(String adId, int expressType) {
        nativeAd = new AzNativeExpressView(this, appKey, adId, new AnzhiNativeAdCallBack() {
            @Override
            public void onAdFail(String msg) {
                print("native onAdFail: " + msg);
            }

            @Override
            public void onADLoaded(List<NativeExpressViewData> list) {
                print("native onADLoaded: " + list.size());
                // The whole list is kept, although only its first ad is shown.
                nativeAds = list;
                // Places only the first ad in nativeBox, so the list must contain at least one
                // entry.
                list.get(0).bindView(nativeBox);
            }

            @Override
            public void onAdExposure(NativeExpressViewData data) {
                print("native onAdExposure");
            }

            @Override
            public void onAdClik(NativeExpressViewData data) {
                print("native onAdClik");
            }
        }, expressType);
        nativeAd.loadAd();
    }

    public void showInterstitial(String iconUrl) {
        Intent intent = new Intent(this, InterstitialAzADActivity.class);
        // The interstitial is set up only through these extras; the ad id is fixed and only the
        // icon URL varies.
        intent.putExtra("INTER_AD_ADID", 1201L);
        intent.putExtra("INTER_AD_TIP_TIME", INTER_ID);
        intent.putExtra("INTER_AD_ICONURL", iconUrl);
        startActivity(intent);
    }

    @Override
    public void interCallByid(long id, int type, View view, MotionEvent event) {
        // INTER_AD_CLOSE prints "close" and INTER_AD_CLIK prints "click"; any other type prints
        // "type" followed by its number, then the id.
        print("interstitial " + (type == INTER_AD_CLOSE ? "close" : type == INTER_AD_CLIK ? "click" : "type " + type) + " id=" + id);
    }

    private void print(String line) {
        // log is a CopyOnWriteArrayList, so it can be read while callbacks on other threads add to
        // it, without any locking.
        log.add(line);
        System.out.println("[AdDemo] " + line);
        Log.i(TAG, line);
    }

    /**
     * Shared by the banner and the splash. name only prefixes each printed line, and a subclass
     * can add behaviour, as loadSplash does on close.
     */
    private class AdCallBack implements AnzhiAdCallBack {
        private final String name;

        AdCallBack(String name) {
            this.name = name;
        }

        @Override
        public void onLoadFailed(String msg) {
            print(name + " onLoadFailed: " + msg);
        }

        @Override
        public void onShow() {
            print(name + " onShow");
        }

        @Override
        public void onCloseAd() {
            print(name + " onCloseAd");
        }

        @Override
        public void onAdClik() {
            print(name + " onAdClik");
        }
    }
}
