/*
 * Base class for the ad formats: it checks the host app's manifest setup, fetches an ad
 * configuration from the server and reports shows, clicks, downloads and errors back to it. The
 * constructor validates the version meta-data, reads an optional debug file, resolves the
 * FileProvider authority and download path, and prepares the shared report object `adInfo`. A
 * subclass calls `loadAdData`, which runs the request on `ThreadPool` and fills either `adData` or
 * `thirdAdList`. It then hops to the UI thread and calls the subclass's `onAdLoaded` or
 * `reportLoadError`. `handleAdClick` and the `sub*` methods reuse the same `adInfo` for every
 * report request.
 */
package com.priravan.sdk.ad.main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.priravan.sdk.ad.activity.WebActivity;
import com.priravan.sdk.ad.control.ApkDownloader;
import com.priravan.sdk.ad.control.DownloadCompleteListener;
import com.priravan.sdk.ad.info.AdIdRequestParams;
import com.priravan.sdk.ad.info.AdInfo;
import com.priravan.sdk.ad.info.AdReportInfo;
import com.priravan.sdk.ad.info.ThirdPartyAd;
import com.priravan.sdk.ad.request.AdInfoRequest;
import com.priravan.sdk.ad.request.ClickReportRequest;
import com.priravan.sdk.ad.request.DownloadReportRequest;
import com.priravan.sdk.ad.request.ErrorReportRequest;
import com.priravan.sdk.ad.request.ShowReportRequest;
import com.priravan.sdk.ad.support.ImageLoader;
import com.priravan.sdk.ad.support.ThreadPool;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.util.Md5Util;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

/**
 * 广告基类
 */
public abstract class AdBaseView implements DownloadCompleteListener {
    /**
     * JSON keys read from the server response in `loadAdData`; the `AD_AZ_*` keys belong to the
     * single own-platform ad object, and the `AD_THRAD_*` keys to each entry of the
     * `AD_THR_ADARRAY` array.
     */
    public static final String AD_AZ_LOADURL = "AD_AZ_LOADURL";
    public static final String AD_AZ_CONTENT_ID = "AD_AZ_CONTENT_ID";
    public static final String AD_AZ_AD_NAME = "AD_AZ_AD_NAME";
    public static final String AD_AZ_AD_TYPE = "AD_AZ_AD_TYPE";
    public static final String AD_AZ_AD_TID = "AD_AZ_AD_TID";
    public static final String AD_AZ_AD_EXTRA = "AD_AZ_AD_EXTRA";
    public static final String AD_AZ_AD_ICONURL = "AD_AZ_AD_ICONURL";
    public static final String AD_AZ_AD_ICONURL2 = "AD_AZ_AD_ICONURL2";
    public static final String AD_AZ_AD_TEXT = "AD_AZ_AD_TEXT";
    public static final String AD_AZ_AD_TEXT2 = "AD_AZ_AD_TEXT2";
    public static final String AD_IS_LOADAZAD = "AD_IS_LOADAZAD";
    public static final String AD_THR_ADARRAY = "AD_THR_ADARRAY";
    public static final String AD_AZAD_CONTENT = "AD_AZAD_CONTENT";
    public static final String AD_THRAD_APPID = "AD_THRAD_APPID";
    public static final String AD_THRAD_SECRET = "AD_THRAD_SECRET";
    public static final String AD_THRAD_ADID = "AD_THRAD_POSID";
    public static final String AD_THRAD_ID = "AD_THRAD_ID";
    /**
     * Static, so every instance shares the authority resolved by whichever constructor last ran
     * `initFileProvider`; it stays null when the SDK-level check there fails.
     */
    public static String fileProviderAuthority;
    /**
     * Also static and shared; `initFileProvider` overwrites it with the `path` of the last
     * qualifying `external-path` tag.
     */
    public static String downloadPath = "GDTDOWNLOAD";
    /**
     * 广告数据
     */
    protected AdInfo adData;
    /**
     * May be null (the native subclass passes null), which is why `reportLoadError` checks it.
     */
    protected AnzhiAdCallBack callBack;
    protected Activity activity;
    /**
     * Filled only when the response carries no own-platform ad; entries are appended per
     * `AD_THR_ADARRAY` element.
     */
    protected List<ThirdPartyAd> thirdAdList;
    protected String appKey;
    protected String adId;


    /**
     * True only when the response's `AD_AZAD_CONTENT` array is non-empty; `onAdReady` uses it to
     * choose between showing and failing.
     */
    private boolean loadAzAd;
    /**
     * Set only by `checkDebugFile` when the debug file's first line hashes to the expected digest.
     */
    private boolean debugEnabled = false;

    /**
     * Kept for the constructor's comparison with `DensityUtils.getVersionName()`.
     */
    private String metaDataVersion;

    /**
     * Runs only when both the target SDK and the running SDK are at least API 24. It looks up the
     * app's FileProvider by the support-library class name and stores its authority. It then scans
     * the provider's paths XML for an `external-path` tag. The RuntimeExceptions thrown inside are
     * caught by the outer catch and only logged, so a missing or incomplete provider never stops
     * construction.
     */
    private void initFileProvider() {
        if (activity.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                ProviderInfo info = null;

                try {
                    PackageManager packageManager = activity.getPackageManager();
                    ComponentName componentName = new ComponentName(activity.getPackageName(), "android.support.v4.content.FileProvider");
                    info = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
                } catch (Exception e) {
                    // ignore
                }
                if (info == null) {
                    throw new RuntimeException("AndroidManifest.xml中缺少Provider");
                }
                if (info.authority == null) {
                    throw new RuntimeException("AndroidManifest.xml中Provider的定义少android:authority属性");
                }
                fileProviderAuthority = info.authority;
                Logger.e("downprovider---=" + fileProviderAuthority);
                if (info.metaData == null) {
                    throw new RuntimeException("AndroidManifest.xml中Provider的定义少<meta-data>");
                }
                // The resource id of the paths XML comes from the provider's `<meta-data>` entry
                // under the standard FILE_PROVIDER_PATHS key.
                int resId = info.metaData.getInt("android.support.FILE_PROVIDER_PATHS");
                if (resId < 0) {
                    return;
                }
                XmlResourceParser xml = activity.getResources().getXml(resId);
                String resourceName = activity.getResources().getResourceName(resId);
                int eventType = xml.getEventType();
                // Pull-parser loop; only START_TAG events do work, and `xml.next()` advances until
                // END_DOCUMENT.
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            String startTag = xml.getName();
                            // Requires at least two attributes (for example name and path) and
                            // reads `path` by name. A value of one character or less, such as "."
                            // or "", keeps the previous `downloadPath`.
                            if (xml.getAttributeCount() >= 2 && "external-path".equals(startTag)) {
                                String xmlPathAttr = xml.getAttributeValue(null, "path");

                                if (xmlPathAttr != null && xmlPathAttr.length() > 1) {
                                    downloadPath = xmlPathAttr;
                                }
                            }

                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = xml.next();
                }

                if (downloadPath == null) {
                    throw new RuntimeException(resourceName + ".xml文件中缺少<external-path> TAG");
                }
            } catch (Exception e) {
                // Failures here are only logged, leaving `fileProviderAuthority` and
                // `downloadPath` at whatever they held before.
                e.printStackTrace();
                Log.e("Anzhi_AD", "", e);
            }
        }
    }

    /**
     * Report payload shared by every show, click, download and error request; it is built once in
     * the constructor and updated in place by `loadAdData` and `setlocation`.
     */
    private AdReportInfo adInfo;

    /**
     * The class does not implement Cloneable, so `Object.clone` throws CloneNotSupportedException
     * here unless a subclass adds that interface.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Order matters: the version check runs first and throws on mismatch before anything else is
     * set up. Empty `appKey` or `adId` are only logged here; `loadAdData` rejects them later
     * through `reportLoadError`.
     */
    public AdBaseView(Activity activity, String appKey, String adId, AnzhiAdCallBack callBack) {
        this.appKey = appKey;
        this.adId = adId;
        this.callBack = callBack;
        this.activity = activity;
        // `getMetaDataString` returns null when the lookup fails and "null" when the key is
        // absent; both differ from the version name, so the next check throws.
        metaDataVersion = getMetaDataString(activity);
        if (!DensityUtils.getVersionName().equals(metaDataVersion)) {
            throw new RuntimeException("Err6:<meta_data> ver not match!!please set <meta_data android:name=\"ANZHI_AD_VERSIONS\"> value is:" + DensityUtils.getVersionName());
        }
        checkDebugFile();
        initFileProvider();
        if (TextUtils.isEmpty(appKey)) {
            Log.e("zmad", "Err:appkey is null");
        }
        if (TextUtils.isEmpty(adId)) {
            Log.e("zmad", "Err:adId is null");
        }
        if (activity == null) {
            Log.e("zmad", "Err:activity is null");
        }
        // Starts the report with no third-party data (empty ids, count 0) so reports sent before
        // any load still carry the ad id.
        thirdAdList = new ArrayList<ThirdPartyAd>();
        adData = new AdInfo();
        adInfo = new AdReportInfo();
        adInfo.setAzAdid(adId);
        adInfo.setThrAdId("");
        adInfo.setThrPlatformId("");
        adInfo.setThrNum(0);
        // The subclasses' `loadAd` methods call this again before loading.
        startAdSdk();
    }

    /**
     * Enables SDK logging only if `/usercenter/.l` exists on mounted external storage and the MD5
     * of its first line equals the fixed digest. Any read error is swallowed, leaving logging
     * unchanged.
     */
    private void checkDebugFile() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File sdDir = Environment.getExternalStorageDirectory();//获取根目录
            String sdPath = sdDir.getAbsolutePath();
            String debugFilePath = sdPath + "/usercenter/.l";
            //判断sd卡中的文件是否存在
            File file = new File(debugFilePath);
            if (file.exists()) {
                try {
                    FileInputStream is = new FileInputStream(file);
                    /*** 将指定输入流包装成BufferedReader ***/
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    try {
                        String temp = br.readLine();
                        if ("fbaa7aefbd0c45db405e29feab4adc1b".equals(Md5Util.encodeToString(temp))) {
                            debugEnabled = true;
                        }
                    } finally {
                        br.close();
                    }
                    // Reached only when the file opened and was read; it then sets logging from
                    // `debugEnabled`, which may still be false.
                    Logger.setDebugable(debugEnabled);
                } catch (Exception e) {
                }
            }
        }
    }

    protected void startAdSdk() {
        DensityUtils.startmarket(activity);
    }

    /**
     * Fetches the ad configuration on a background thread. A 200 response fills the click and show
     * keys on `adInfo` and then takes one of two branches. If `AD_AZAD_CONTENT` holds at least one
     * element, the first element is parsed into `adData`. Otherwise every `AD_THR_ADARRAY` element
     * becomes a ThirdPartyAd. Either way, the result is delivered on the UI thread through
     * `onAdReady`; any other status code goes to `reportLoadError` with the code and its
     * description.
     */
    protected void loadAdData() {
        // Fails fast on the calling thread without a network request when either identifier is
        // empty.
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(appKey)) {
            reportLoadError("adid :" + adId + "     appkey:" + appKey);
            return;
        }
        AdIdRequestParams params = new AdIdRequestParams();
        params.setAdid(adId);
        final AdInfoRequest request = new AdInfoRequest(activity, appKey, params);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int code = request.request();
                if (code == 200) {
                    JSONObject data = (JSONObject) request.getData();
                    adInfo.setClikKey(data.optString("AD_AZ_CLICK_KEY"));
                    adInfo.setShowKey(data.optString("AD_AZ_SHOW_KEY"));
                    JSONArray array = data.optJSONArray(AD_AZAD_CONTENT);
                    // Must run before the branch below, because `loadAzAd` decides both which part
                    // of the response is parsed and, later, whether `onAdReady` shows or fails.
                    setAdIsLoadazad(array != null && array.length() > 0);
                    if (loadAzAd) {
                        try {
                            // Only index 0 is used; later own-platform entries are ignored. The
                            // element is re-parsed from its string form, so it may arrive as a
                            // nested object or as a JSON string.
                            JSONObject json = new JSONObject(array.optString(0));
                            adData.setAdLoadUrl(json.optString(AD_AZ_LOADURL));
                            adData.setAdId(json.optLong(AD_AZ_CONTENT_ID));
                            adData.setAdName(json.optString(AD_AZ_AD_NAME));
                            adData.setAdContentType(json.optInt(AD_AZ_AD_TYPE));
                            adData.setAdtype(json.optInt(AD_AZ_AD_TID));
                            adData.setSubExp(json.optString(AD_AZ_AD_EXTRA));
                            adData.setIconUrl(json.optString(AD_AZ_AD_ICONURL));
                            adData.setAdTitle(json.optString(AD_AZ_AD_TEXT));
                            adData.setIconUrl2(json.optString(AD_AZ_AD_ICONURL2));
                            adData.setAdDesc(json.optString(AD_AZ_AD_TEXT2));
                            adInfo.setAdexp(adData.getSubExp());
                            // Prefetches both icons so the views built in `onAdLoaded` can find
                            // them in the loader.
                            ImageLoader.getInstance(activity).downloadBitmap(adData.getIconUrl());
                            ImageLoader.getInstance(activity).downloadBitmap(adData.getIconUrl2());
                        } catch (Exception e) {
                            Logger.e("-解析安智广告报错-" + e);
                            e.printStackTrace();
                        }
                    } else {
                        JSONArray thirdAdArray = data.optJSONArray(AD_THR_ADARRAY);
                        for (int i = 0; thirdAdArray != null && i < thirdAdArray.length(); i++) {
                            try {
                                JSONObject json = new JSONObject(thirdAdArray.optString(i));
                                ThirdPartyAd ad = new ThirdPartyAd();
                                ad.setPlatAppId(json.optString(AD_THRAD_APPID));
                                ad.setPlatAdPlacesId(json.optString(AD_THRAD_ADID));
                                ad.setPlatId(json.optInt(AD_THRAD_ID));
                                ad.setPlatSecret(json.optString(AD_THRAD_SECRET));
                                // Overwritten on each iteration, so with entries A then B the
                                // report ends up carrying B's platform id, placement id and app
                                // id.
                                adInfo.setThrNum(ad.getPlatId());
                                adInfo.setThrAdId(ad.getPlatAdPlacesId());
                                adInfo.setThrPlatformId(ad.getPlatAppId());
                                thirdAdList.add(ad);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // UI work in `onAdLoaded` has to run on the main thread, hence the hop off the
                    // pool thread.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onAdReady();
                        }
                    });
                } else {
                    // Built on the pool thread and captured as final so the UI-thread runnable can
                    // pass it on.
                    final String msg = "code " + code + "     msg" + request.getCodeDesc();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            reportLoadError(msg);
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the UI thread only after a successful load with an own-platform ad; `adData` is
     * filled by then.
     */
    protected abstract void onAdLoaded();


    public abstract void onDestroy();

    /**
     * When only third-party entries arrived, `loadAzAd` is false and the caller receives a load
     * failure.
     */
    private void onAdReady() {
        if (loadAzAd) {
            onAdLoaded();
        } else {
            reportLoadError("广告错误");
        }
    }

    /**
     * Subclasses may override this to route failures to their own callback type.
     */
    protected void reportLoadError(String msg) {
        if (callBack != null) {
            callBack.onLoadFailed(msg);
        }
    }


    /**
     * Public setter; `loadAdData` itself calls it to record the outcome of each response.
     */
    public void setAdIsLoadazad(boolean isLoadAzad) {
        loadAzAd = isLoadAzad;
    }

    public boolean isLoadAzAD() {
        return loadAzAd;
    }

    /**
     * The four reporting methods share one pattern: the request is built on the caller's thread
     * with the shared `adInfo`, sent on `ThreadPool`, and its result is ignored.
     */
    public void subErrorAd(String errMsg) {
        final ErrorReportRequest request = new ErrorReportRequest(activity, adInfo, errMsg);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                request.request();
            }
        });
    }

    public void subShowAd() {
        final ShowReportRequest request = new ShowReportRequest(activity, adInfo);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                request.request();
            }
        });
    }

    /**
     * Variant that reports a caller-supplied report object instead of this view's `adInfo`.
     */
    public void subDownLoadAd(AdReportInfo reportInfo) {
        final DownloadReportRequest request = new DownloadReportRequest(activity, reportInfo);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                request.request();
            }
        });
    }

    public void subDownLoadAd() {
        final DownloadReportRequest request = new DownloadReportRequest(activity, adInfo);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                request.request();
            }
        });
    }

    public void subclickAd() {
        final ClickReportRequest request = new ClickReportRequest(activity, adInfo);
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                request.request();
            }
        });
    }

    /**
     * 获取<meta-data android:name="ANZHI_AD_VERSIONS"/>的值
     */
    public String getMetaDataString(Activity act) {
        // Stays null when the package lookup throws or the application has no meta-data bundle,
        // since the resulting exception is caught below.
        String str = null;
        try {
            PackageManager packageManager = act.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            // Concatenating with "" turns any stored type, such as an integer meta-data value,
            // into its string form, and turns a missing key into "null".
            str = applicationInfo.metaData.get("ANZHI_AD_VERSIONS") + "";
        } catch (Exception e) {
            Logger.e("---" + e);
        }
        return str;
    }

    /**
     * Listener callback from ApkDownloader. It reports a download only when the finished id
     * matches the one this view started in `handleAdClick`; the Long is unboxed for the
     * comparison.
     */
    @Override
    public void downSuccess(Long id) {
        if (id == downloadId) {
            subDownLoadAd();
        }
    }

    /**
     * Set from `ApkDownloader.downApk` on each download click and compared in `downSuccess`.
     */
    private long downloadId;
    /**
     * 上报点击，网页类广告打开WebActivity，下载类广告开始下载apk
     */
    protected void handleAdClick() {
        // The click is reported before either action starts. Content type 1 means an APK download,
        // and every other value opens the load URL in WebActivity.
        subclickAd();
        if (adData.getAdContentType() != 1) {
            Intent intent = new Intent();
            intent.setClass(activity, WebActivity.class);
            intent.putExtra("LOAD_URL", adData.getAdLoadUrl());
            activity.startActivity(intent);
        } else {
            // Passing `this` as the listener is what routes completion back to `downSuccess`.
            downloadId = ApkDownloader.getInstance(activity.getApplication())
                    .downApk(adData.getAdLoadUrl(), activity, this);
            // The toast appears only for a positive id, which is how a started download is told
            // apart from one that was not queued.
            if (downloadId > 0) {
                Toast.makeText(activity, "开始下载", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stores the touch point and the view's corners as JSON `{x, y, tl, lr}` on the shared report
     * object that later report requests receive.
     */
    public void setlocation(float x, float y, String tl, String lr) {
        JSONObject json = new JSONObject();
        try {
            json.put("x", x);
            json.put("y", y);
            json.put("tl", tl);
            json.put("lr", lr);
            adInfo.setJson(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts a touch on a view into screen coordinates. For example, a view at (100, 200) that
     * is 300×50 gives tl "[100.0, 200.0]" and lr "[400.0, 250.0]", with the raw touch x and y
     * passed alongside.
     */
    public void setlocation(View view, MotionEvent motionEvent) {
        List<Float> left = new ArrayList<Float>();
        List<Float> right = new ArrayList<Float>();
        int[] array = new int[2];
        Logger.e("---x-:" + motionEvent.getRawX());
        Logger.e("---y-:" + motionEvent.getRawY());
        // Screen rather than window coordinates, to match `getRawX`/`getRawY` of the event.
        view.getLocationOnScreen(array);
        float x0 = array[0];
        float y0 = array[1];
        left.add((float) array[0]);
        left.add((float) array[1]);
        //获取宽高
        int width = view.getWidth();
        int height = view.getHeight();
        float x1 = array[0] + width;
        float y1 = array[1] + height;
        right.add(x1);
        right.add(y1);
        Logger.e("---x0-:" + x0);
        Logger.e("---y0-:" + y0);
        setlocation(motionEvent.getRawX(), motionEvent.getRawY(), left.toString(), right.toString());
    }
}
