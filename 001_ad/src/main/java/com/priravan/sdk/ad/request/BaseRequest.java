/*
 * Base for the SDK's JSON POST requests to the ad server. request() builds the envelope:
 * RSA-encrypted device data under ED, the package name, the time and the protocol version. It lets
 * the subclass add its fields through createJsonData, then sendRequest posts to serverUrl plus the
 * subclass path and passes the parsed reply to onResponse. The numeric CODE from the reply body,
 * not the HTTP status, becomes mCode, with codeDesc from MSG and the subclass result in data; all
 * three stay on the instance for the getters after request() returns.
 */
package com.priravan.sdk.ad.request;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.sdk.ad.control.AdPreferences;
import com.priravan.sdk.ad.http.HttpRequestHelper;
import com.priravan.sdk.ad.util.DensityUtils;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.util.RsaUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseRequest<T> {

    private final int version = 1;
    public static final String KEY = "KEY";
    public static final String ED = "ED";
    public static final String VR = "VR";
    public static final String DATA = "DATA";

    /**
     * 秒
     */
    public static final String TIME_STAMP = "TIME_STAMP";
    public static final String CODE = "CODE";
    public static final String PACKAGENAME = "PACKAGE_NAME";
    public static final String APP_PACKAGE = "APP_PACKAGE";
    public static final String TIME = "TIME";
    public static final String FIRMWARE = "FIRMWARE";
    public static final String VERSIONCODE = "AMAD_VERSIONCODE";
    public static final String NETTYPE = "netType";
    public static final String NETSERVER = "netServer";
    public static final int CODE_CANCELED = 0;
    public static final int CODE_OK = 200;
    public static final int CODE_NONE = -1;

    public static final int CODE_NO_CONTENT = 204;
    public static final int CODE_NOT_MODIFIED = 304;
    public static final int CODE_NON_AUTHORITATIVE_INFORMATION = 203;

    public Context mContext;

    private HttpRequestHelper httpClient;
    private String sidKey = "SID";

    public final String RESOLUTION = "RESOLUTION";
    public final String DEVICEID = "DEVICEID";
    public final String MODEL_NO = "MODEL_NO";
    public final String ABI = "ABI";
    public final String IMSI = "IMSI";
    public final String IMEI = "IMEI";
    public final String MAC = "MAC";
    public final String DI = "DI";
    public final String AC = "AC";

    public static final int CODE_HTTP_OK = 200;
    public static final int CODE_UNAUTHORIZED = 401;// 认证错误
    public static final int CODE_HTTP_DENIED = 403;// 拒绝访问，服务器理解请求的意思但拒绝执行
    public static final int CODE_NOT_FOUND = 404;// 未找到
    public static final int CODE_NOT_ACCEPTABLE = 406;// 不可接受
    public static final int CODE_EXPECTATION_FAILED = 417;// 期望失败
    public static final int CODE_APP_GONE = 410;//app不存在
    private String codeDesc = "";


    /**
     * Starts at CODE_NONE (-1). If request() catches an exception before sendRequest returns,
     * mCode keeps its last value, so a reused instance can report an earlier code.
     */
    public int mCode = CODE_NONE;

    private String time;

    /**
     * Holds what onResponse returned for the last reply that parsed; it is left unchanged when the
     * response is empty or onResponse throws.
     */
    protected T data;

    protected String appKey;

    /**
     * Ad server address the requests are posted to; a game or a test may point it elsewhere.
     */
    private static String serverUrl = "https://api.adsdk.example";

    /**
     * The field is static, so this changes the address for every request instance, including ones
     * already built, because getPostUrl reads it at send time.
     */
    public static void setServerUrl(String url) {
        serverUrl = url;
    }

    public BaseRequest(Context context) {
        this(context, null);
    }

    /**
     * appKey may be null, since the one-argument constructor passes null; Android's JSONObject.put
     * with a null value removes the key, so subclasses that put appKey then send no such field.
     */
    public BaseRequest(Context context, String appKey) {
        this.mContext = context;
        this.appKey = appKey;
        this.httpClient = new HttpRequestHelper(context);
    }

    public String getCodeDesc() {
        return codeDesc;
    }

    public int getCode() {
        return mCode;
    }

    public String getTime() {
        return time;
    }

    public T getData() {
        return data;
    }

    /**
     * 组装协议字段，由子类补充请求参数后调用{@link #sendRequest(JSONObject)}发送
     */
    public int request() {

        JSONObject jsonObject = new JSONObject();


        // 协议字段组装
        try {
            jsonObject.put(ED, this.edString());
            jsonObject.put(PACKAGENAME, mContext.getPackageName());
            // buildDeviceJson's TIME field uses milliseconds, unlike this one.
            jsonObject.put(TIME_STAMP, System.currentTimeMillis() / 1000);
            jsonObject.put(VR, getVersion());
            // Subclass fields go in after the envelope fields, so a subclass key with the same
            // name overwrites an envelope value.
            createJsonData(jsonObject);

            mCode = sendRequest(jsonObject);
        } catch (Exception e) {
            Logger.e(e);
        }

        return mCode;
    }

    public abstract void createJsonData(JSONObject data) throws Exception;

    /**
     * VR 字段的值，子类可重写
     */
    protected int getVersion() {
        return version;
    }

    protected abstract String getPath();


    /**
     * 发起请求、请求响应解析
     *
     * @param json 请求参数
     * @return 响应码
     */
    protected int sendRequest(JSONObject json) {

        // The offline check runs before any network call and returns -1, the same value as
        // CODE_NONE, with a user-facing message in codeDesc and mCode left as it was.
        if (DensityUtils.isNetworkDisabled(mContext)) {
            codeDesc = "网络连接异常，请稍后重试";
            return -1;
        }

        String url = getPostUrl();
        String response = httpClient.executePost(json.toString(), url);
        // When the helper reports cancellation after the post, the response is not parsed and
        // CODE_CANCELED (0) is returned.
        if (httpClient.isCanceled()) {
            return CODE_CANCELED;
        }
        // An empty or null response leaves mCode, codeDesc and data as they were and returns the
        // current mCode.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);

                // optInt gives 0 when CODE is missing or not numeric, which equals CODE_CANCELED.
                mCode = jsonObject.optInt(CODE);
                codeDesc = jsonObject.optString("MSG");

                // mCode and codeDesc are already set before onResponse runs; if it throws, the
                // request has failed and CODE_NONE is returned.
                data = onResponse(mCode, jsonObject);
            } catch (Exception e) {
                Logger.e(e);
                return CODE_NONE;
            }

        }
        return mCode;
    }

    public abstract T onResponse(int code, JSONObject json) throws Exception;

    /**
     * 请求地址
     */
    public String getPostUrl() {
        String sid = AdPreferences.getInstance(mContext).getAdsid();
        // Logs only whether a sid exists; the value itself is masked as ***.
        Logger.e("-------sid------" + (TextUtils.isEmpty(sid) ? "" : "***"));
        // Example: with a stored sid of abc and getPath() returning /ui/sdk/ad, the URL is
        // serverUrl + "/ui/sdk/ad?ui_ssid=abc"; the sid is appended as is, without URL encoding.
        if (TextUtils.isEmpty(sid)) {
            return serverUrl + getPath();
        }
        return serverUrl + getPath() + "?ui_ssid=" + sid;
    }


    /**
     * 创建参数
     */
    public String edString() {
        // buildDeviceJson returns null when building fails, and that null is passed to rsaEncrypt
        // unchanged.
        return RsaUtil.rsaEncrypt(buildDeviceJson());
    }


    /**
     * 构建设备信息的json串
     */
    @TargetApi(Build.VERSION_CODES.DONUT)
    protected String buildDeviceJson() {

        JSONObject dataObject = new JSONObject();
        try {
            dataObject.put("RESOLUTION", DensityUtils.getScreenSize(mContext));
            dataObject.put("IMEI", DensityUtils.getIMEI(mContext));
            dataObject.put("DEVICEID", DensityUtils.getMarketDeviceID(mContext));
            String model = Build.MODEL;
            // An empty or null model becomes an empty string, so the MODEL_NO key is always
            // present.
            dataObject.put("MODEL_NO", TextUtils.isEmpty(model) ? "" : model);
            dataObject.put(NETTYPE, DensityUtils.getNetType(mContext));
            dataObject.put(NETSERVER, DensityUtils.getNetOP(mContext));
            dataObject.put("ABI", DensityUtils.getABI());
            dataObject.put(APP_PACKAGE, mContext.getPackageName());
            dataObject.put("IMSI", DensityUtils.getIMSI(mContext));
            dataObject.put("MAC", DensityUtils.getMAC(mContext));
            dataObject.put("DI", getDeviceInfo());
            dataObject.put("DPI", mContext.getResources().getDisplayMetrics().densityDpi);
            dataObject.put("AMAD_VERSION", DensityUtils.getVersionName());
            dataObject.put(VERSIONCODE, DensityUtils.getVersion());
            dataObject.put(FIRMWARE, Build.VERSION.SDK_INT);
            dataObject.put(TIME, System.currentTimeMillis());
            Logger.i("ED:" + dataObject.names());
            return dataObject.toString();
        } catch (Exception e) {
            Logger.e(e);
        }

        return null;
    }

    @SuppressLint("NewApi")
    public JSONArray getDeviceInfo() {
        String hardware = DensityUtils.getSystemProperty("ro.board.platform");
        int numCores = DensityUtils.getNumCores();
        String cpuFreq = DensityUtils.getCpuFreq();
        DisplayMetrics metrics = mContext.getResources()
                .getDisplayMetrics();
        boolean xLarge =
                (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_XLARGE;
        // The size class is isolated with SCREENLAYOUT_SIZE_MASK; sw600dp is true exactly for
        // SCREENLAYOUT_SIZE_LARGE, so tabletSize is true for LARGE or XLARGE.
        boolean sw600dp =
                (mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                        == Configuration.SCREENLAYOUT_SIZE_LARGE;
        boolean tabletSize = xLarge || sw600dp;

        // The array is positional: platform, core count, CPU frequency, RAM, density as a string,
        // then the tablet flag. A null platform or frequency becomes an empty string so those
        // slots stay filled.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(hardware == null ? "" : hardware);
        jsonArray.put(numCores);
        jsonArray.put(cpuFreq == null ? "" : cpuFreq);
        jsonArray.put(DensityUtils.getRAM());
        jsonArray.put(String.valueOf(metrics.density));
        jsonArray.put(tabletSize);

        return jsonArray;
    }

    /**
     * sendRequest returns CODE_CANCELED if the helper reports the cancel once its post returns.
     */
    public void cancel() {
        if (httpClient != null) {
            httpClient.cancel();
        }
    }

    /**
     * 判断请求是否失败
     *
     * @param code 响应码
     * @return true表示请求异常，false表示请求正常
     */
    public static boolean isServerError(int code) {

        // Codes 200, 203, 204, 304, 401 and 406 count as not errors; anything else returns true,
        // including 0 (canceled) and -1 (none). Example: 401 gives false, while 404 and 410 give
        // true.
        if (code != CODE_OK && code != CODE_NOT_MODIFIED && code != CODE_NO_CONTENT &&
                code != CODE_NON_AUTHORITATIVE_INFORMATION &&
                ((code != CODE_UNAUTHORIZED) && (code != CODE_NOT_ACCEPTABLE))) {
            return true;
        }
        return false;
    }
}
