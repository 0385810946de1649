/*
 * Hosts a plugin's screen inside a plain Activity and passes payment requests on to several
 * payment SDKs. onCreate either loads the plugin on a one-thread executor behind a progress
 * dialog, when ISFORMICON is set, or checks that the plugin package is present and valid. Both
 * paths end in invokePluginMethod, which gives the plugin this activity and the shared Handler,
 * runs its onCreate and installs its root view. Each lifecycle, key, touch and result override
 * below hands the event to the plugin method of the same name through AnzhiSDK.invoke, but only
 * while the plugin package is present. pay, the two callback methods and submitPluginDownState
 * carry @BySDKLibInvoke, and the PAY_ALI_V2 and PAY_YOOYE outcomes go back to the plugin's
 * payResult.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.priravan.plugin.framework.BySDKLibInvoke;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.protocol.SubmitPluginCheckStateProtocol;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;
import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;
import com.heepay.plugin.api.HeepayPlugin;
import com.ipaynow.qqpay.plugin.api.QQpayPlugin;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

/**
 * Implements HPaySdkCallback so that the PAY_YOOYE case in pay can pass this activity as the
 * listener to startHPaySdk.
 */
public class AgencyActivity extends Activity implements HPaySdkCallback{
	/**
	 * Pay type codes that pay switches on. PAY_MM_ALI and PAY_WXPAY_ZWX have no case there, and
	 * PAY_CARD has an empty one, so these types do nothing.
	 */
	public static final int PAY_ALI_SDK = 1;
	public static final int PAY_UNIONPAY_SDK = 2;
	public static final int PAY_WEIXIN_SDK = 3;
	public static final int PAY_CARD = 4;
	public static final int PAY_MQPAY = 5;

	public final int PAY_YOOYE = 6;
	public final int PAY_MM_ALI = 7;
	public final int PAY_ALI_V2 = 8;// 支付宝支付2.0版本
	public final int PAY_WXPAY_ZWX = 9;
	public final int PAY_WXPAY_HEEPAY = 10;

	private View rootView;
	/**
	 * Used only on the ISFORMICON path. The worker thread dismisses it whether the load succeeds
	 * or fails.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Key for every isContainer check, and the package whose archive path submitPluginDownState
	 * reads.
	 */
	public static final String PLUGIN_PKG_NAME = "com.priravan.usercenter.plugin";
	/**
	 * Single worker that runs loadPlugin away from the UI thread.
	 */
	private ThreadPoolExecutor mThreadPool;
	/**
	 * Created on the UI thread when the activity is built. It goes to the plugin through
	 * setHandler and also runs the delayed finish after a failed load.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent intent = getIntent();
		// true means the plugin is loaded here. false, the default, means the package is only
		// checked for presence and validity.
		boolean isFromIcon= intent.getBooleanExtra("ISFORMICON", false);
		if(isFromIcon){
			// The plugin manager must be set up before loadPlugin runs on the worker thread.
			AnzhiSDK.getInstance().initPluginManager(getApplicationContext());
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
			// Calling shutdown right after execute still lets the queued load task finish, and
			// then the thread is released.
			mThreadPool = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
			mThreadPool.execute(new Runnable() {
				@Override
				public void run() {
					//加载插件后才继续执行
					if (AnzhiSDK.getInstance().loadPlugin()) {
						// invokePluginMethod calls setContentView, so it is posted back to the UI
						// thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								invokePluginMethod(savedInstanceState);
							}
						});
						// 加载完毕
						progressDialog.dismiss();
					} else {
						progressDialog.dismiss();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(AgencyActivity.this, "进入游戏失败！！！",
										Toast.LENGTH_SHORT).show();
								// The 2000 ms delay keeps the failure toast on screen before the
								// activity closes.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										finish();
									}
								}, 2000);
							}
						});
					}
				}
			});
			mThreadPool.shutdown();
			// 首先停止PushService
			this.stopService(new Intent(this, PushService.class));
		}else{
			// Without the plugin package there is nothing to forward to, so the activity closes at
			// once.
			if (!(PluginManager.getInstance(this).isContainer(PLUGIN_PKG_NAME))) {
				this.finish();
				return;
			}
			// An invalid plugin may still open the EXITGAME_ACTIVITY page. Any other requested
			// page gets a toast and the activity closes.
			if(AnzhiSDK.getInstance().isPluginInValid()){
				String page = getIntent().getStringExtra("EXTRA_SWITCH_ACTIVITY");
				if (!"EXITGAME_ACTIVITY".equals(page)) {
					Toast.makeText(this, "您所用的支付插件不合法！！", Toast.LENGTH_SHORT).show();
					this.finish();
					return;
				}
			}
			invokePluginMethod(savedInstanceState);
		}
	}
	
	/**
	 * The order matters: the plugin receives this activity and the Handler before its onCreate
	 * runs, and getRootView is called only after onCreate. Exceptions from setContentView are
	 * printed and ignored.
	 */
	private void invokePluginMethod(Bundle savedInstanceState){
		// 调用插件的方法，初始化
		// 执行plugin的方法，传入activity
		AnzhiSDK.getInstance().invoke("setActivity",new Class[] { Activity.class },new Object[] { this });
		AnzhiSDK.getInstance().invoke("setHandler", new Class[] {Handler.class }, new Object[] {mHandler });

		AnzhiSDK.getInstance().invoke("onCreate", new Class[] { Bundle.class },new Object[] {savedInstanceState });
		// invoke is generic in its return type, so the same call yields a View here and a Boolean
		// in the key and touch handlers.
		rootView = AnzhiSDK.getInstance().invoke("getRootView", null, null);
				
		try {
			setContentView(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		AnzhiSDK.getInstance().setPluginActivity(this);
		getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Dispatches on payType, passing data to the chosen SDK as its order payload. Unmatched types
	 * fall out of the switch without effect.
	 */
	@BySDKLibInvoke
	public void pay(final int payType, final String data) {
		switch (payType) {

			case PAY_ALI_SDK: {
				PayTask alipay = new PayTask(this);
				// PayTask blocks, so it runs on a new thread through PayThread, which also
				// receives payType.
				Thread thread = new Thread(new PayThread(this, alipay, data, payType));
				thread.start();
				break;
			}
			case PAY_ALI_V2: {
				final PayTask payTask = new PayTask(this);

				// PayTask.pay blocks, so it runs on a plain thread. The raw result string is then
				// sent to the plugin's payResult together with payType.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String result = payTask.pay(data,true);
						AnzhiSDK.getInstance().
								invoke("payResult", new Class[]{int.class, String.class},
										new Object[]{payType,result});
					}
				}).start();
				break;
			}
			case PAY_UNIONPAY_SDK: {
				// data is the order payload, and UNIONPAY_MODE_RELEASE is the mode argument.
				UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, data, UNIONPAY_MODE_RELEASE);
				break;
			}
			case PAY_WEIXIN_SDK: {
				// ********************* 调用微信插件sdk********************************
				WechatPayPlugin weChatPlugin = new WechatPayPlugin();
				weChatPlugin.init(this);
				// 配置自定义的进度对话框
				MyLoading dialog = new MyLoading(this);
				// The plugin shows MyLoading while it works and reports to this activity as the
				// result activity.
				weChatPlugin.setCustomDialog(dialog).setCallResultActivity(this)
						.setShowConfirmDialog(true).pay(data);// 传入从支付渠道获取的数据进行调起SDK支付请求
				// ********************************************************
				
				break;
			}
			
			case PAY_CARD:
				
				break;
			case PAY_MQPAY:
				try {
					QQpayPlugin.getInstance().init(this);
					// 配置支付时显示的进度对话框
					ProgressDialog payLoading = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
					payLoading.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
					payLoading.setMessage("支付安全环境扫描");
					payLoading.setCancelable(false);
					payLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					payLoading.show();
					QQpayPlugin.getInstance().setPayLoading(payLoading);
					QQpayPlugin.getInstance().setShowConfirmDialog(true);
					QQpayPlugin.getInstance().setCallResultActivity(this);
					QQpayPlugin.getInstance().pay(data);
				} catch (Exception e) {
					LogUtils.e(e);
				}
				break;

			case PAY_WXPAY_HEEPAY:{
				try {
					// Only the payParam field reaches HeepayPlugin. optString gives an empty
					// string when the field is missing, and malformed JSON is printed and dropped.
					JSONObject jsonObject = new JSONObject(data);
					String payParam = jsonObject.optString("payParam");
					Log.e("pay_debug","payParam  "+payParam);
					HeepayPlugin.pay(this, payParam);

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
			case PAY_YOOYE:
				// Two calls run in order: initHPaySdk with the merchant and app settings, then
				// startHPaySdk with the order. Missing fields become "" or 0 through the opt
				// getters. The result arrives in payResult below because this activity is the
				// callback.
				HPaySdkAPI.setLogDebug(AnzhiSDK.isDebugable);
				try {
					JSONObject payJson = new JSONObject(data);
					String merid = payJson.optString("merid");
					String appid = payJson.optString("appid");
					String channelid = payJson.optString("channelid");
					String orientation = payJson.optString("orientation");
					String cpname = payJson.optString("cpName");
					String kfphone = payJson.optString("kfphone");
					// init 初始化
					HPaySdkAPI.initHPaySdk(getApplicationContext(), merid, appid, channelid, orientation,  cpname,kfphone);

					// 开始支付
					String orderid = payJson.optString("orderid");
					String payid = payJson.optString("payid");
					int price = payJson.optInt("price");// 支付金额
					String payname = payJson.optString("payname");// 计费名称
					int codeType = payJson.optInt("codeType");// 计费类型

					HPaySdkAPI.startHPaySdk(this, codeType, orderid, payid, price, payname,this);
				} catch (Exception ex) {
					LogUtils.e(ex);
				}
				break;
		}
	}

	/**
	 * Mode string for UPPayAssistEx.startPayByJAR in the PAY_UNIONPAY_SDK case.
	 */
	private final String UNIONPAY_MODE_RELEASE = "00";

	/**
	 * The framework method runs first in the forwarding overrides where it is called. The event
	 * then goes to the plugin only if the package is present.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onNewIntent", new Class[] { Intent.class },new Object[] { intent });
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onConfigurationChanged", new Class[] { Configuration.class },new Object[] { newConfig });
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onStart", null, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onResume", null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onPause", null, null);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onStop", null, null);

	}

	/**
	 * The presence check uses PluginManager.getInstance(this), as onCreate does, instead of
	 * AnzhiSDK's mPluginMgr.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (!PluginManager.getInstance(this).isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onDestroy", null, null);
	}

	/**
	 * The plugin method is invoked with null types and arguments, so isInMultiWindowMode is not
	 * passed on.
	 */
	public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onMultiWindowModeChanged", null, null);
	}


	/**
	 * The key counts as consumed only when the plugin returns Boolean.TRUE. A null or false result
	 * falls back to the framework handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return super.onKeyDown(keyCode, event);
		}
		Boolean isOnKeyDown = AnzhiSDK.getInstance().invoke(
				"onKeyDown", new Class[] { int.class, KeyEvent.class },
				new Object[] { keyCode, event });
		if (isOnKeyDown != null && isOnKeyDown) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return super.onKeyUp(keyCode, event);
		}
		Boolean isOnKeyUp = AnzhiSDK.getInstance().invoke("onKeyUp",
				new Class[] { int.class, KeyEvent.class },
				new Object[] { keyCode, event });

		if (isOnKeyUp != null && isOnKeyUp) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onWindowFocusChanged",
				new Class[] { boolean.class }, new Object[] { hasFocus });
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onAttachedToWindow", null, null);
	}

	/**
	 * When the plugin reports the event as dispatched, super.dispatchKeyEvent is skipped, so this
	 * activity's onKeyDown and onKeyUp never see that event.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return super.dispatchKeyEvent(event);
		}
		Boolean isDispatched = AnzhiSDK.getInstance().invoke(
				"dispatchKeyEvent", new Class[] { KeyEvent.class },
				new Object[] { event });

		if (isDispatched != null && isDispatched) {
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * Same rule for touches: a TRUE from the plugin stops the event before the view hierarchy
	 * receives it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return super.dispatchTouchEvent(ev);
		}
		Boolean isDispatched = AnzhiSDK.getInstance().invoke(
				"dispatchTouchEvent", new Class[] { MotionEvent.class },
				new Object[] { ev });

		if (isDispatched != null && isDispatched) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	/**
	 * Request code, result code and data go to the plugin unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!AnzhiSDK.getInstance().mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
			return;
		}
		AnzhiSDK.getInstance().invoke("onActivityResult",
				new Class[] { int.class, int.class, Intent.class },
				new Object[] { requestCode, resultCode, data });

	}


	/**
	 * The result is passed to the inner callback only when one is registered. resultCode is logged
	 * but not passed on.
	 */
	@BySDKLibInvoke
	public void callback(int type, int resultCode, String result) {
		Log.i("Anzhi_sdk_lib", "callback game: type= " + type + ", resultCode= "
				+ resultCode + ", result= " + result);
		if (AnzhiSDK.getInstance().getCallBackInner() != null) {
			AnzhiSDK.getInstance().getCallBackInner().callBack(type, result);
		}
	}

	/**
	 * Same as the three-argument overload, minus the result code.
	 */
	@BySDKLibInvoke
	public void callback(int type, String result) {
		Log.i("Anzhi_sdk_lib", "callback game: type= " + type + ", result= "
				+ result);
		if (AnzhiSDK.getInstance().getCallBackInner() != null) {
			AnzhiSDK.getInstance().getCallBackInner().callBack(type, result);
		}
	}

	/**
	 * Runs on a new thread because it reads the plugin archive, hashes the file and calls
	 * protocol.request(). If the archive cannot be parsed, the local version stays -1 and the MD5
	 * stays null, and the report is still sent with the new version, MD5 and state.
	 */
	@BySDKLibInvoke
	public void submitPluginDownState(final int newPluginVc,
			final String newPluginMd5, final int state) {
		new Thread() {
			@Override
			public void run() {
				int localPluginVc = -1;
				String localPluginMd5 = null;
				// 获取当前插件的版本和MD5码
				PackageManager manager = AgencyActivity.this
						.getPackageManager();
				PackageInfo packageInfo = manager
						.getPackageArchiveInfo(PluginManager.getInstance(
								AgencyActivity.this.getApplicationContext())
								.getPluginPath(PLUGIN_PKG_NAME), 0);
				if (packageInfo != null) {
					localPluginVc = packageInfo.versionCode;
					localPluginMd5 = MD5
							.encodeToString(new File(
									PluginManager
											.getInstance(
													AgencyActivity.this.getApplicationContext())
											.getPluginPath(PLUGIN_PKG_NAME)));
					Log.i("Anzhi_sdk_lib",
							"local plugin version code=" + localPluginVc
									+ ", md5=" + localPluginMd5);
				}
				// 上传插件下载状态
				SubmitPluginCheckStateProtocol protocol = new SubmitPluginCheckStateProtocol(
						AgencyActivity.this, 4004, localPluginVc,
						localPluginMd5, newPluginVc, newPluginMd5, state);
				protocol.request();
			}
		}.start();
	}

	/**
	 * Resolves the method in three steps: declared methods of obj at any access level but not
	 * inherited, then public methods including inherited ones, then the same search on the
	 * superclass. The recursion ends at a null superclass, and the result is null when nothing
	 * matches or obj is null.
	 */
	protected Method getMethod(Class obj, String methodName,
			Class<?>[] parameterTypes) {
		if (obj == null)
			return null;
		Method method = null;
		try {
			// 先查找用 getDeclaredMethod 方法获取声明的方法，包含所有权限方法
			// 无法找到继承自父类的方法
			method = obj.getDeclaredMethod(methodName, parameterTypes);
		} catch (Exception e) {
			try {
				// 找不到再找公共的方法
				method = obj.getMethod(methodName, parameterTypes);
			} catch (Exception e2) {
				// 仍然找不到则递归到父类中查找
				if (obj.getSuperclass() != null) {
					method = getMethod(obj.getSuperclass(), methodName,
							parameterTypes);
					if (method != null)
						return method;
				} else
					return null;
			}
		}
		return method;
	}
	
	/**
	 * Keys of the JSON object that payResult builds for the plugin.
	 */
	private static String RESULT_CODE = "RESULT_CODE";
	private static String RESULT_DESC = "RESULT_DESC";
	
	/**
	 * Codes written under RESULT_CODE.
	 */
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAIL = 2;
	public static final int PAY_CANCLE = 3;
	public static final int PAY_WAITTING = 4;

	/**
	 * Maps the SDK status to plugin codes: 1 gives PAY_SUCCESS, 3 gives PAY_CANCLE, and 2 gives
	 * PAY_WAITTING when getQuery() is true, otherwise PAY_FAIL. For example, status 2 with query
	 * false and message m gives {"RESULT_CODE":2,"RESULT_DESC":m}. Any other status leaves the
	 * object empty, so "{}" is sent. The report always carries PAY_YOOYE as its type.
	 */
	@Override
	public void payResult(HPaySdkResult result) {
		JSONObject jsonObject = new JSONObject();
		switch (result.getPayStatus()) {
		case 1:// 支付成功
			try {
				jsonObject.put(RESULT_CODE, PAY_SUCCESS);
				jsonObject.put(RESULT_DESC, "订单提交成功");
			} catch (Exception e) {
			}
			break;

		case 2:// 支付失败

			boolean isQueryToServer = result.getQuery();
			if (isQueryToServer) {
				try {
					jsonObject.put(RESULT_CODE, PAY_WAITTING);
					jsonObject.put(RESULT_DESC, "支付中");
				} catch (Exception e) {
				}
			} else {
				try {
					jsonObject.put(RESULT_CODE, PAY_FAIL);
					jsonObject.put(RESULT_DESC, result.getFailedMsg());
				} catch (Exception e) {
				}
			}
			break;

		case 3:// 支付取消
			try {
				jsonObject.put(RESULT_CODE, PAY_CANCLE);
				jsonObject.put(RESULT_DESC, "支付取消");
			} catch (Exception e) {
			}
			break;
		}

		AnzhiSDK.getInstance().invoke("payResult",
				new Class[] { int.class,String.class },
				new Object[] { PAY_YOOYE,jsonObject.toString() });
	}
}
