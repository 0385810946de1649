// Stand-in for the user-centre plugin (sign-in and billing service) the SDK loads through
// PluginManager and drives by method name. Not a rebuild: it holds what the SDK hands it, records
// every call, shows one plain button per choice inside the SDK's AgencyActivity, and answers through
// the SDK's @BySDKLibInvoke methods (AgencyActivity.callback / pay, startNextDialog,
// clearAllNextDialog) and the game callback.
package com.priravan.usercenter.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.priravan.plugin.framework.BySDKLibInvoke;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class PluginEntry {

	private static final String TAG = "UserCenterPlugin";

	private static final String AGENCY_ACTIVITY = "com.priravan.sdk.middle.manage.AgencyActivity";

	// game callback types (GameCallBack.SDK_TYPE_...)
	private static final int TYPE_LOGIN = 0;
	private static final int TYPE_LOGOUT = 1;
	private static final int TYPE_PAY = 2;
	private static final int TYPE_EXIT_GAME = 4;
	private static final int TYPE_CANCEL_EXIT_GAME = 5;
	private static final int TYPE_CANCEL_PAY = 6;
	private static final int TYPE_CANCEL_LOGIN = 7;
	private static final int TYPE_REALNAME = 8;

	// pay channels, as AgencyActivity.pay numbers them
	private static final int PAY_ALI_SDK = 1;
	private static final int PAY_UNIONPAY_SDK = 2;
	private static final int PAY_WEIXIN_SDK = 3;
	private static final int PAY_MQPAY = 5;
	private static final int PAY_YOOYE = 6;
	private static final int PAY_ALI_V2 = 8;
	private static final int PAY_WXPAY_HEEPAY = 10;

	private final List<String> mCalls = new CopyOnWriteArrayList<String>();
	private final Map<String, String> mLastArgs = new ConcurrentHashMap<String, String>();

	private Object mReceiver;
	private boolean mDebug;
	private String mAppKey;
	private boolean mReqOtherActivity;

	private Activity mActivity;
	private LinearLayout mRootView;
	private String mPage;
	private int mPayType;

	// ---- what a test reads ----

	/** Names of the methods the SDK called, in order. */
	public List<String> calls() {
		return mCalls;
	}

	/** The arguments of the last call of that name, as text; null when never called. */
	public String lastArg(String name) {
		return mLastArgs.get(name);
	}

	/** The button with this word on the shown page, or null. */
	public Button button(String word) {
		LinearLayout root = mRootView;
		for (int i = 0; root != null && i < root.getChildCount(); i++) {
			Button b = (Button) root.getChildAt(i);
			if (word.equals(b.getText().toString())) {
				return b;
			}
		}
		return null;
	}

	private void record(String name, Object... args) {
		StringBuilder sb = new StringBuilder();
		for (Object a : args) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(a);
		}
		mLastArgs.put(name, sb.toString());
		mCalls.add(name);
		if (mDebug) {
			Log.d(TAG, name + "(" + sb + ")");
		}
	}

	// ---- set-up by the SDK ----

	public void setInvokeReceiver(Object receiver) {
		record("setInvokeReceiver", receiver);
		mReceiver = receiver;
	}

	public void setDebugable(boolean debug) {
		mDebug = debug;
		record("setDebugable", debug);
	}

	public void initNotification() {
		record("initNotification");
	}

	public void setAppKey(String appKey) {
		record("setAppKey", appKey);
		mAppKey = appKey;
	}

	public void setAppSecret(String secret) {
		record("setAppSecret", secret);
	}

	public void setJarVersionCode(int code) {
		record("setJarVersionCode", code);
	}

	public void setJarVersionName(String name) {
		record("setJarVersionName", name);
	}

	public void setInnerJarVersionCode(int code) {
		record("setInnerJarVersionCode", code);
	}

	public void pluginInitCompleted(boolean completed) {
		record("pluginInitCompleted", completed);
	}

	public void pluginInit() {
		record("pluginInit");
	}

	public void setGameActivity(Activity activity) {
		record("setGameActivity", activity);
	}

	/** Message 1 tells the SDK's push service to arm its next alarm. */
	public void startPush(Object receiver, Handler handler) {
		record("startPush", receiver);
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	/** This stand-in has no game update to recommend. */
	public Boolean checkUpdate(Context context, Boolean silent) {
		record("checkUpdate", silent);
		return Boolean.FALSE;
	}

	/** When set, the SDK's next queued dialog is asked for once a login page closes. */
	public void setReqOtherActivity(boolean req) {
		record("setReqOtherActivity", req);
		mReqOtherActivity = req;
	}

	public void showNoticeBeforeLogin(Context context) {
		record("showNoticeBeforeLogin");
	}

	/** The SDK may show its next dialog while no page of the plugin is open. */
	public Boolean wantShowNextDialog() {
		record("wantShowNextDialog");
		Activity act = mActivity;
		return act == null || act.isFinishing();
	}

	public Activity getActivity() {
		record("getActivity");
		return mActivity;
	}

	// ---- game calls handed on by the SDK ----

	public void subGameInfo(String info) {
		record("subGameInfo", info);
	}

	public void outGame(Activity activity) {
		record("outGame", activity);
		openPage(activity, "EXITGAME_ACTIVITY");
	}

	public void realNameAuth(Activity activity, Object json) {
		record("realNameAuth", json);
		openPage(activity, "REALNAME_ACTIVITY");
	}

	public void logout() {
		record("logout");
		answerGame(TYPE_LOGOUT, result(1, "logout"));
	}

	public void closePayView() {
		record("closePayView");
		if ("PAY_ACTIVITY".equals(mPage)) {
			finishPage();
		}
	}

	public void addPop(Activity activity, Object task) {
		record("addPop", activity);
	}

	public void showPop(Activity activity, Object task) {
		record("showPop", activity);
	}

	public void hidePop(Activity activity, Object task) {
		record("hidePop", activity);
	}

	public void removePop(Activity activity, Object task) {
		record("removePop", activity);
	}

	public void initTextLink() {
		record("initTextLink");
	}

	// ---- broadcasts, services, downloads ----

	public void onPackageAdded(Context context, String pkgName, boolean replacing) {
		record("onPackageAdded", pkgName, replacing);
	}

	public void onPackageRemove(Context context, String pkgName, boolean replacing) {
		record("onPackageRemove", pkgName, replacing);
	}

	public void resumeAllDownload(Context context) {
		record("resumeAllDownload");
	}

	public void pauseAllDownload(Context context) {
		record("pauseAllDownload");
	}

	public void onCancelNotiId(int id) {
		record("onCancelNotiId", id);
	}

	public void startAnzhiService(Context context, long appId) {
		record("startAnzhiService", appId);
	}

	public void startBroadcast(Context context, Intent intent) {
		record("startBroadcast", intent == null ? null : intent.getAction());
	}

	public void updatePlugin(long id, String pkgName, String url, boolean delta, String deltaUrl, long size,
			long deltaSize, int versionCode, String versionName, String md5, boolean force, boolean silent,
			Object listener) {
		record("updatePlugin", id, pkgName, url, versionCode, md5, force);
	}

	public void pauseUpdatePlugin(Context context, long id) {
		record("pauseUpdatePlugin", id);
	}

	// ---- the AgencyActivity the plugin's pages live in ----

	public void setActivity(Activity activity) {
		record("setActivity", activity);
		mActivity = activity;
	}

	public void setHandler(Handler handler) {
		record("setHandler");
	}

	public void onCreate(Bundle savedInstanceState) {
		record("onCreate");
		buildPage(mActivity.getIntent());
	}

	public View getRootView() {
		record("getRootView");
		return mRootView;
	}

	/** AgencyActivity is single-task: a new request arrives here and replaces the shown page. */
	public void onNewIntent(Intent intent) {
		record("onNewIntent", intent.getStringExtra("EXTRA_SWITCH_ACTIVITY"));
		mActivity.setIntent(intent);
		buildPage(intent);
		mActivity.setContentView(mRootView);
	}

	public void onConfigurationChanged(Configuration config) {
		record("onConfigurationChanged", config.orientation);
	}

	public void onStart() {
		record("onStart");
	}

	public void onResume() {
		record("onResume");
	}

	public void onPause() {
		record("onPause");
	}

	public void onStop() {
		record("onStop");
	}

	public void onDestroy() {
		record("onDestroy");
		mActivity = null;
		mRootView = null;
		mPage = null;
	}

	public void onMultiWindowModeChanged() {
		record("onMultiWindowModeChanged");
	}

	/** Back on a page with a Cancel button cancels it. */
	public Boolean onKeyDown(int keyCode, KeyEvent event) {
		record("onKeyDown", keyCode);
		if (keyCode == KeyEvent.KEYCODE_BACK && button("Cancel") != null) {
			button("Cancel").performClick();
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	public Boolean onKeyUp(int keyCode, KeyEvent event) {
		record("onKeyUp", keyCode);
		return Boolean.FALSE;
	}

	public void onWindowFocusChanged(boolean hasFocus) {
		record("onWindowFocusChanged", hasFocus);
	}

	public void onAttachedToWindow() {
		record("onAttachedToWindow");
	}

	public Boolean dispatchKeyEvent(KeyEvent event) {
		record("dispatchKeyEvent", event.getKeyCode());
		return Boolean.FALSE;
	}

	public Boolean dispatchTouchEvent(MotionEvent event) {
		record("dispatchTouchEvent", event.getAction());
		return Boolean.FALSE;
	}

	/** UnionPay, the ipaynow channels and Heepay answer here. */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		record("onActivityResult", requestCode, resultCode);
		if (!"PAY_ACTIVITY".equals(mPage) || data == null) {
			return;
		}
		switch (mPayType) {
			case PAY_UNIONPAY_SDK:
				String payResult = data.getStringExtra("pay_result");
				endPay(mPayType, "success".equalsIgnoreCase(payResult), payResult);
				break;
			case PAY_WEIXIN_SDK:
			case PAY_MQPAY:
				String respCode = data.getStringExtra("respCode");
				endPay(mPayType, "00".equals(respCode), respCode);
				break;
			case PAY_WXPAY_HEEPAY:
				String heepayCode = data.getStringExtra("respCode");
				endPay(mPayType, "01".equals(heepayCode), heepayCode);
				break;
		}
	}

	/** Alipay (its result string) and HPay (JSON with RESULT_CODE) answer here. */
	public void payResult(int payType, String result) {
		record("payResult", payType, result);
		boolean paid;
		if (payType == PAY_YOOYE) {
			paid = false;
			try {
				paid = new JSONObject(result).optInt("RESULT_CODE") == 1;
			} catch (Exception e) {
				Log.e(TAG, "", e);
			}
		} else {
			paid = result != null && result.contains("resultStatus={9000}");
		}
		endPay(payType, paid, result);
	}

	// ---- pages ----

	private void openPage(Activity from, String page) {
		if (from == null) {
			return;
		}
		Intent intent = new Intent();
		intent.setClassName(from, AGENCY_ACTIVITY);
		intent.putExtra("EXTRA_SWITCH", true);
		intent.putExtra("EXTRA_SWITCH_ACTIVITY", page);
		from.startActivity(intent);
	}

	private void buildPage(Intent intent) {
		mPage = intent.getStringExtra("EXTRA_SWITCH_ACTIVITY");
		mRootView = new LinearLayout(mActivity);
		mRootView.setOrientation(LinearLayout.VERTICAL);
		final String payData = intent.getStringExtra("PAY_DATA");
		if ("LOGIN_ACTIVITY".equals(mPage)) {
			addButton("Login", new Runnable() {
				public void run() {
					JSONObject login = result(1, "login");
					put(login, "uid", "player-" + Math.abs((mAppKey + "").hashCode()));
					put(login, "login_name", "player");
					put(login, "sid", UUID.randomUUID().toString());
					endLogin(TYPE_LOGIN, login);
				}
			});
			addButton("Cancel", new Runnable() {
				public void run() {
					endLogin(TYPE_CANCEL_LOGIN, result(3, "login canceled"));
				}
			});
		} else if ("PAY_ACTIVITY".equals(mPage)) {
			addPayButton("Alipay", PAY_ALI_SDK, payData);
			addPayButton("AlipayV2", PAY_ALI_V2, payData);
			addPayButton("UnionPay", PAY_UNIONPAY_SDK, payData);
			addPayButton("WeChat", PAY_WEIXIN_SDK, payData);
			addPayButton("QQPay", PAY_MQPAY, payData);
			addPayButton("Heepay", PAY_WXPAY_HEEPAY, payData);
			addPayButton("HPay", PAY_YOOYE, payData);
			addButton("Cancel", new Runnable() {
				public void run() {
					endPay(0, false, "canceled");
				}
			});
		} else if ("EXITGAME_ACTIVITY".equals(mPage)) {
			addButton("Exit", new Runnable() {
				public void run() {
					callSdk(mReceiver, "clearAllNextDialog", new Class[0]);
					answerAndClose(TYPE_EXIT_GAME, result(1, "exit game"));
				}
			});
			addButton("Cancel", new Runnable() {
				public void run() {
					answerAndClose(TYPE_CANCEL_EXIT_GAME, result(3, "exit canceled"));
				}
			});
		} else if ("REALNAME_ACTIVITY".equals(mPage)) {
			addButton("Confirm", new Runnable() {
				public void run() {
					answerAndClose(TYPE_REALNAME, result(1, "real name confirmed"));
				}
			});
			addButton("Cancel", new Runnable() {
				public void run() {
					answerAndClose(TYPE_REALNAME, result(3, "real name canceled"));
				}
			});
		} else {
			addButton("Close", new Runnable() {
				public void run() {
					finishPage();
				}
			});
		}
	}

	private void addButton(String word, final Runnable onClick) {
		Button b = new Button(mActivity);
		b.setText(word);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onClick.run();
			}
		});
		mRootView.addView(b);
	}

	/** Hands the order to the SDK, which starts that channel's payment SDK. */
	private void addPayButton(String word, final int payType, final String payData) {
		addButton(word, new Runnable() {
			public void run() {
				mPayType = payType;
				String data = payData == null ? "" : payData;
				if (payType == PAY_WXPAY_HEEPAY) {
					JSONObject heepay = new JSONObject();
					put(heepay, "payParam", data);
					data = heepay.toString();
				}
				callSdk(mActivity, "pay", new Class[]{int.class, String.class}, payType, data);
			}
		});
	}

	private void endLogin(int type, JSONObject data) {
		answerAndClose(type, data);
		if (mReqOtherActivity) {
			callSdk(mReceiver, "startNextDialog", new Class[0]);
		}
	}

	private void endPay(final int payType, final boolean paid, final String raw) {
		final Activity act = mActivity;
		if (act == null) {
			return;
		}
		act.runOnUiThread(new Runnable() {
			public void run() {
				JSONObject data = result(paid ? 1 : 3, paid ? "paid" : "not paid");
				put(data, "payType", payType);
				put(data, "result", raw);
				put(data, "orderData", act.getIntent().getStringExtra("PAY_DATA"));
				answerAndClose(paid ? TYPE_PAY : TYPE_CANCEL_PAY, data);
			}
		});
	}

	/** Through AgencyActivity.callback(int, String) of the open page. */
	private void answerAndClose(int type, JSONObject data) {
		callSdk(mActivity, "callback", new Class[]{int.class, String.class}, type, data.toString());
		finishPage();
	}

	private void finishPage() {
		Activity act = mActivity;
		if (act != null && !act.isFinishing()) {
			act.finish();
		}
	}

	/** Without an open page, through the game callback the SDK keeps (getCallBack()). */
	private void answerGame(int type, JSONObject data) {
		Object callBack = call(mReceiver, "getCallBack", new Class[0]);
		call(callBack, "callBack", new Class[]{int.class, String.class}, type, data.toString());
	}

	private static JSONObject result(int code, String desc) {
		JSONObject json = new JSONObject();
		put(json, "code", code);
		put(json, "desc", desc);
		return json;
	}

	private static void put(JSONObject json, String key, Object value) {
		try {
			json.put(key, value);
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/** Calls an SDK method marked @BySDKLibInvoke; the plugin calls no other SDK method by name. */
	private static Object callSdk(Object target, String name, Class<?>[] types, Object... args) {
		Method m = find(target, name, types);
		if (m != null && !m.isAnnotationPresent(BySDKLibInvoke.class)) {
			Log.e(TAG, name + " is not marked @BySDKLibInvoke");
			return null;
		}
		return invoke(target, m, name, args);
	}

	private static Object call(Object target, String name, Class<?>[] types, Object... args) {
		return invoke(target, find(target, name, types), name, args);
	}

	private static Method find(Object target, String name, Class<?>[] types) {
		for (Class<?> c = target == null ? null : target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				return c.getDeclaredMethod(name, types);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			}
		}
		return null;
	}

	private static Object invoke(Object target, Method m, String name, Object... args) {
		if (m == null) {
			Log.e(TAG, "method " + name + " not found");
			return null;
		}
		try {
			m.setAccessible(true);
			return m.invoke(target, args);
		} catch (Exception e) {
			Log.e(TAG, "call " + name + " failed", e);
			return null;
		}
	}
}
