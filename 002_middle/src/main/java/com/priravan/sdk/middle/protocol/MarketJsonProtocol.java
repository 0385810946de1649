/*
 * Base class for JSON request/response exchanges with the server, typed by the parsed result T.
 * request() builds an envelope of common fields, lets the subclass add its own through
 * createJsonData, and posts it through a per-instance HttpEngine. executePost parses the reply,
 * stores CODE and MSG, and passes the JSON to the subclass's onResponse, whose result becomes
 * getData(). Device details from getEdString are encrypted by edString and sent under ED.
 */
package com.priravan.sdk.middle.protocol;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.priravan.sdk.middle.net.HttpEngine;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.RSACryption;
import com.priravan.sdk.middle.util.SysUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class MarketJsonProtocol<T> {

	private final int VER = 8;

	public static final String KEY = "KEY";
	public static final String ED = "ED";
	public static final String VR = "VR";
	public static final String DATA = "DATA";
	public static final String TIME_STAMP = "TIME_STAMP";
	public static final String CODE = "CODE";
	public static final String PACKAGENAME = "PACKAGE_NAME";
	public static final String APP_PACKAGE = "APP_PACKAGE";
	public static final String TIME = "TIME";
	public static final String FIRMWARE = "FIRMWARE";
	public static final String VERSIONCODE = "VERSIONCODE";

	public static final int CODE_OK = 200;
	public static final int CODE_NONE = -1;
	public static final int CODE_CANCELED = 0; // 取消

	private static final String MSG = "MSG";
	private String APPKEY = "APPKEY";

	private String SID = "SID";

	public final String RESOLUTION = "RESOLUTION";
	public final String DEVICEID = "DEVICEID";
	public final String MODEL_NO = "MODEL_NO";
	public final String ABI = "ABI";
	public final String IMSI = "IMSI";
	public final String IMEI = "IMEI";
	public final String MAC = "MAC";
	public final String DI = "DI";
	public final String AC = "AC";

	protected static final String TAG = "JsonProtocol";
	
	public final static int CODE_HTTP_OK = 200;

	public final static int CODE_NON_AUTHORITATIVE_INFORMATION = 203;
	public final static int CODE_NO_CONTENT = 204;
	public final static int CODE_NOT_MODIFIED = 304;

	public final static int CODE_UNAUTHORIZED = 401;

	public final static int CODE_HTTP_DENIED = 403;
	public final static int CODE_NOT_FOUND = 404;

	public final static int CODE_NOT_ACCEPTABLE = 406;

	public final static int CODE_EXPECTATION_FAILED = 417;

	public final static int CODE_APP_GONE = 410;
	
	public Context mContext;

	private String mCodeDesc = "";
	/**
	 * Starts at CODE_NONE. It keeps its last value when a post gets an empty reply or when
	 * request() fails before posting.
	 */
	public int mCode = -1;// CODE_NONE
	private String mTime;
	protected T mData;

	private HttpEngine mHttpEngine;
	
	protected String mAppKey;

	protected org.json.JSONObject responsejson;

	public MarketJsonProtocol(Context context) {
		this(context, null);
	}

	public MarketJsonProtocol(Context context, String appkey) {
		this.mContext = context;
		this.mAppKey = appkey;

		mHttpEngine = new HttpEngine(context);

	}

	abstract protected String getkey();

	abstract public void createJsonData(org.json.JSONObject json)
			throws Exception;

	/**
	 * 返回的描述信息
	 */
	public String getCodeDesc() {
		return mCodeDesc;
	}

	/**
	 * 返回数据标识:200正常返回
	 */
	public int getCode() {
		return mCode;
	}

	public String getTime() {
		return mTime;
	}

	/**
	 * 解析后的数据
	 */
	public T getData() {
		return mData;
	}
		
	public int request() {

		org.json.JSONObject json = new org.json.JSONObject();

		try {

			// Common fields go in first so that createJsonData, called after them, can add to or
			// overwrite any of them. org.json drops a key whose value is null, so APPKEY and AC
			// are left out when unset.
			json.put(KEY, getkey());
			
			json.put(ED, edString());

			json.put(AC, getAC());

			json.put(APPKEY, mAppKey);

			json.put(PACKAGENAME, mContext.getPackageName());

			// This is in seconds, while TIME inside ED is in milliseconds; for example, 12345678
			// ms becomes 12345 here.
			json.put(TIME_STAMP, System.currentTimeMillis()/1000);

			json.put(VR, getVersion());

			createJsonData(json);

			mCode = executePost(json);

		} catch (Exception e) {
			
			// If building or posting fails, the previous mCode is returned, which is -1 for a
			// fresh instance.
			LogUtils.e(e);
		}
		return mCode;
	}

	// 传入VR值为1
	protected int getVersion() {
		return 1;
	}

	abstract public T onResponse(int code, org.json.JSONObject json)
			throws Exception;

	protected int executePost(org.json.JSONObject json) {

		// No request is made while the network is unavailable, and mCodeDesc is set to a retry
		// message.
		if (SysUtils.isNetworkDisabled(mContext)) {
			mCodeDesc = "网络连接异常，请稍后重试";
			return CODE_NONE;
		}

		String response = mHttpEngine.executePost(json.toString());

		// This is checked after the post returns, so a cancelled call reports CODE_CANCELED and
		// onResponse never runs.
		if (mHttpEngine.isCanceled()) {
			return CODE_CANCELED;
		}

		if (!TextUtils.isEmpty(response)) {

			try {
				org.json.JSONObject responsejson = new org.json.JSONObject(response);

				// A reply without CODE gives 0 here, the same value as CODE_CANCELED. The
				// subclass's onResponse receives this code together with the whole reply object.
				mCode = responsejson.optInt(CODE);
				mCodeDesc = responsejson.optString(MSG);

				mData = onResponse(mCode, responsejson);

			} catch (Exception e) {
				LogUtils.e(e);
			}
		}

		return mCode;
	}

	public String edString() {

		String st = getEdString();

		// The device JSON from getEdString is passed to RSACryption.rsaEncrypt, and the result
		// goes out as the ED field.
		st = RSACryption.rsaEncrypt(st);

		return st;
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	protected String getEdString() {

		org.json.JSONObject json = new org.json.JSONObject();

		try {

			json.put(
					RESOLUTION,
					SysUtils.getScreenSize(mContext));

			json.put(IMEI, SysUtils.getIMEI(mContext));

			// 设备ID
			String deviceid = SysUtils.getMarketDeviceID(mContext);
			json.put(DEVICEID, deviceid);

			json.put(MODEL_NO, TextUtils.isEmpty(Build.MODEL) ? "" : Build.MODEL);

			json.put(ABI, SysUtils.getABI());

			json.put(APP_PACKAGE, mContext.getPackageName());

			json.put(IMSI, SysUtils.getIMSI(mContext));

			json.put(MAC, SysUtils.getMAC(mContext));

			json.put(DI, getDeviceInfo());

			json.put("VERSION", SysUtils.getVersionName());
			
			json.put(VERSIONCODE, SysUtils.getVersion());

			json.put(FIRMWARE, Build.VERSION.SDK_INT);

			json.put(TIME, System.currentTimeMillis());

			LogUtils.i("ED:" + json.toString());

			return json.toString();

		} catch (Exception e) {
			LogUtils.e(e);
		}

		return null;
	}

	// 设备信息
	@SuppressLint("NewApi")
	public JSONArray getDeviceInfo() {

		String cpu = SysUtils.getSystemProperty("ro.board.platform");
		int cpucount = SysUtils.getNumCores();
		String cpufreq = SysUtils.getCpuFreq();

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();

		// 是否平板
		boolean isPad = ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
		// A screen whose size class is LARGE or XLARGE counts as a tablet; NORMAL and SMALL do
		// not.
		isPad = isPad
				|| ((mContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);

		// The array has a fixed positional layout: board platform, core count, CPU frequency, RAM,
		// display density as a string, and the tablet flag. Null strings become empty strings.
		JSONArray di = new JSONArray();
		di.put(cpu == null ? "" : cpu);
		di.put(cpucount);
		di.put(cpufreq == null ? "" : cpufreq);
		di.put(SysUtils.getRAM());
		di.put(String.valueOf(dm.density));
		di.put(isPad);
		return di;
	}

	public static boolean isServerError(int code) {
		// Only 200, 203, 204, 304, 401 and 406 count as non-errors; for example, 404 or 500
		// returns true.
		switch (code) {
		case CODE_OK:
		case CODE_NOT_MODIFIED:
		case CODE_NO_CONTENT:
		case CODE_NON_AUTHORITATIVE_INFORMATION:
		case CODE_UNAUTHORIZED:
		case CODE_NOT_ACCEPTABLE:
			return false;

		default:
			break;
		}
		return true;
	}

	public static boolean isReLoging(int code) {

		// The range is inclusive: 51000 and 51100 both return true, and 51101 does not.
		return (code >= 51000 && code <= 51100);
	}

	private int is_dev = 0;

	private void setAC(String ac) {
		SharedPreferences.Editor editor = getSharedPreference().edit();
		editor.putString(AC, ac);
		editor.commit();
	}

	private String getAC() {
		// Read from the app's private preferences on every request. It is null when nothing has
		// been stored under AC.
		return getSharedPreference().getString(AC, null);
	}

	private SharedPreferences getSharedPreference() {
		return mContext.getSharedPreferences("anzhi_SDK",
				Context.MODE_PRIVATE);
	}
	
	public void cancel(){
		// Delegates to the HttpEngine. A post that returns after this is reported as CODE_CANCELED
		// by executePost.
		if(mHttpEngine != null){
			mHttpEngine.cancel();
		}
	}

}
