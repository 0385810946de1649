package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.priravan.sdk.middle.util.LogUtils;
import com.arcsoft.hpay100.HPaySdkAPI;
import com.arcsoft.hpay100.HPaySdkCallback;
import com.arcsoft.hpay100.HPaySdkResult;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.qqpay.plugin.api.QQpayPlugin;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.json.JSONObject;

/**
 * Hosts the plugin's UI. Lifecycle, key, touch and activity results are forwarded to AnzhiSDK by
 * method name, and each payment SDK is started from here. HPay results arrive in payResult because
 * this class is the HPaySdkCallback.
 */
public class AgencyActivity extends Activity implements HPaySdkCallback{
	
	private View mMainView;
	
	private Handler mHandler = new Handler();
	
	//支付sdk类型
	public static final int PAY_ALI_SDK = 1;		//支付宝支付
	public static final int PAY_UNIONPAY_SDK = 2;	//银联支付
	public static final int PAY_WEIXIN_SDK = 3;		//微信支付
	public static final int PAY_CARD = 4;			//卡类支付
	public static final int PAY_MQPAY = 5;			//MQPAY SDK
	/**
	 * Instance constant, not static. It is the type id sent with every payResult.
	 */
	public final int PAY_YOOYE = 6;					//HPay SDK
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//插件不存在时结束当前Activity
		if(!PluginManager.getInstance(AgencyActivity.this).isContainer("com.priravan.usercenter.plugin")){
			finish();;
		}
		AnzhiSDK ucenter = AnzhiSDK.getInstance();
		// The invalid-plugin check is skipped when the intent asks for EXITGAME_ACTIVITY.
		if(ucenter.pluginInvalid && !"EXITGAME_ACTIVITY".equals(getIntent().getStringExtra("EXTRA_SWITCH_ACTIVITY"))){
			Toast.makeText(AgencyActivity.this, "您所用的支付插件不合法！！",Toast.LENGTH_SHORT).show();
			finish();;
		}
		
		//将当前activity交由托管activity
		ucenter.invoke("setActivity", new Class[]{Activity.class}, new Object[]{AgencyActivity.this});
		// Activity and handler are handed over before the plugin's onCreate runs, so it can use
		// both there.
		ucenter.invoke("setHandler", new Class[]{Handler.class}, new Object[]{mHandler});
		ucenter.invoke("onCreate", new Class[]{Bundle.class}, new Object[]{savedInstanceState});
		//获得托管的主视图
		mMainView = (View) ucenter.invoke("getRootView", null, null);
		// An exception here is only printed, and the activity stays open without this content
		// view.
		try{
			setContentView(mMainView);
		}catch (Exception e) {
			e.printStackTrace();
		}
		//把AgencyActivity赋值给ucenter的pendingActivity
		((AnzhiSDK)ucenter).pendingActivity = this;
		
	}
	
	//根据支付sdk类型发起支付
	@BySDKLibInvoke
	public void pay(int activityId,String postData){
		// activityId selects the SDK. PAY_CARD and unknown ids do nothing.
		switch (activityId) {
		case PAY_ALI_SDK:
			PayTask alipay = new PayTask(this);
			// Alipay payment runs on a new PayThread, not on the UI thread.
			Thread thread = new Thread(new PayThread(this,alipay,postData,activityId));
			thread.start();
			break;
		case PAY_UNIONPAY_SDK:
			UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, postData,"00");
			break;
		case PAY_WEIXIN_SDK:
			IpaynowPlugin.setShowConfirmDialog(true);
			IpaynowPlugin.pay(this, postData);
			break;
		case PAY_CARD:
			break;
		case PAY_MQPAY:
			try{
				QQpayPlugin.getInstance().init(AgencyActivity.this);
				// requestFeature must come before show(). The non-cancelable spinner is then
				// handed to QQpayPlugin through setPayLoading.
				ProgressDialog mDialog = new ProgressDialog(AgencyActivity.this,ProgressDialog.THEME_HOLO_LIGHT);
				mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			    mDialog.setMessage("支付安全环境扫描");
			    mDialog.setCancelable(false);
			    mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			    mDialog.show();
			    QQpayPlugin.getInstance().setPayLoading(mDialog);
			    QQpayPlugin.getInstance().setShowConfirmDialog(true);
			    QQpayPlugin.getInstance().setCallResultActivity(this);
			    QQpayPlugin.getInstance().pay(postData);
			}catch (Exception e) {
				LogUtils.e(e);
			}
			break;
			case PAY_YOOYE:
			HPaySdkAPI.setLogDebug(AnzhiSDK.debugEnabled);
			try{
			    // postData must be JSON. Missing keys become "" from optString and 0 from optInt,
			    // so a missing "price" starts the payment with amount 0.
			    JSONObject payParam = new JSONObject(postData);
			    String merid = payParam.optString("merid");
			    String appid = payParam.optString("appid");
			    String channelid = payParam.optString("channelid");
			    String orientation = payParam.optString("orientation");// 游戏横竖屏
			    String cpName = payParam.optString("cpName");
			    String kfphone = payParam.optString("kfphone");// 客服电话
			    // The SDK is initialised again before every payment, and always before
			    // startHPaySdk.
			    HPaySdkAPI.initHPaySdk(getApplicationContext(), merid, appid, channelid, orientation, cpName, kfphone);
			    String orderid = payParam.optString("orderid"); // 订单号
			    String payid = payParam.optString("payid"); // 计费点
			    int amount = payParam.optInt("price"); // 计费点的价格
			    String goodsName = payParam.optString("payname"); // 道具的名称
			    // Passing this makes payResult receive the outcome.
			    HPaySdkAPI.startHPaySdk(this, payParam.optInt("codeType"), orderid, payid, amount, goodsName, this);
		    }catch (Exception e) {
		    	LogUtils.e(e);
		    }
			break;
		}
	}
	
	//生命周期函数交由插件统一来处理
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		AnzhiSDK.getInstance().invoke("onNewIntent", new Class[]{Intent.class}, new Object[]{intent});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		AnzhiSDK.getInstance().invoke("onConfigurationChanged", new Class[]{Configuration.class}, new Object[]{newConfig});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		AnzhiSDK.getInstance().invoke("onStart", null, null);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		AnzhiSDK.getInstance().invoke("onResume", null, null);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		AnzhiSDK.getInstance().invoke("onPause", null, null);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		AnzhiSDK.getInstance().invoke("onStop", null, null);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		AnzhiSDK.getInstance().invoke("onDestroy", null, null);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-null true from the plugin consumes the event. A null or false result falls
		// through to the default handling.
		Boolean result = (Boolean) AnzhiSDK.getInstance().invoke("onKeyDown", new Class[]{int.class,KeyEvent.class}, new Object[]{keyCode,event});
		if(result!=null){
			if(result){
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		Boolean result = (Boolean) AnzhiSDK.getInstance().invoke("onKeyUp", new Class[]{int.class,KeyEvent.class}, new Object[]{keyCode,event});
		if(result!=null){
			if(result){
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		AnzhiSDK.getInstance().invoke("onWindowFocusChanged", new Class[]{boolean.class}, new Object[]{hasFocus});
	}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		AnzhiSDK.getInstance().invoke("onAttachedToWindow", null, null);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Boolean result = (Boolean) AnzhiSDK.getInstance().invoke("dispatchKeyEvent", new Class[]{KeyEvent.class}, new Object[]{event});
		if(result!=null){
			if(result){
				return true;
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Boolean result = (Boolean) AnzhiSDK.getInstance().invoke("dispatchTouchEvent", new Class[]{MotionEvent.class}, new Object[]{ev});
		if(result!=null){
			if(result){
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results go only to the plugin, and super is not called.
		AnzhiSDK.getInstance().invoke("onActivityResult", new Class[]{int.class,int.class,Intent.class}, new Object[]{requestCode,resultCode,data});
	}

	/**
	 * 回调AnzhiSDK中的gameCallBack[渠道游戏接入回調]
	 * @param start
	 * @param code
	 * @param result
	 */
	@BySDKLibInvoke
	public void callback(int start,int code,String result) {
		Log.i("Anzhi_sdk_lib","callback game: type= "+start+", resultCode= "+code+", result= "+result);
		AnzhiSDK install = AnzhiSDK.getInstance();
		// When no gameCallBack is set, the result is only logged. The code is logged and never
		// forwarded.
		if(install.gameCallBack != null){
			AnzhiSDK.getInstance().gameCallBack.callBack(start, result);
		}
	}
	
	/**
	 * 回调AnzhiSDK中的gameCallBack[渠道游戏接入回調]
	 * @param start
	 * @param result
	 */
	@BySDKLibInvoke
	public void callback(int start,String result) {
		Log.i("Anzhi_sdk_lib","callback game: type= "+start+", result= "+result);
		AnzhiSDK install = AnzhiSDK.getInstance();
		if(install.gameCallBack != null){
			AnzhiSDK.getInstance().gameCallBack.callBack(start, result);
		}
	}

	@BySDKLibInvoke
	public void submitPluginDownState(int state,String desc,int apkversion){
		// Reporting runs on its own thread. The apkversion argument is passed in as stateCode.
		new PluginDownStateThread(AgencyActivity.this,state,desc,apkversion).start();
	}
	
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAIL = 2;
	public static final int PAY_CANCLE = 3;
	public static final int PAY_WAITTING= 4;
	private static String resultCodeKey = "RESULT_CODE";
	private static String resultDescKey = "RESULT_DESC";
	
	/**
	 * Maps HPay status 1, 2 and 3 to PAY_SUCCESS, PAY_FAIL or PAY_WAITTING, and PAY_CANCLE. Any
	 * other status sends an empty object "{}". Errors from put are ignored.
	 */
	public void payResult(HPaySdkResult paySdkResult){
		JSONObject item = new JSONObject();
		switch (paySdkResult.getPayStatus()) {
	    case 1: // 支付成功
	    	try {
	    		item.put(resultCodeKey, PAY_SUCCESS);
	    		item.put(resultDescKey, "订单提交成功");
			} catch (Exception e) {
			}
	        break;
	    case 2: // 支付失败
	    	// A failed payment that still needs a query is reported as pending, not as failed.
	    	boolean isQuery = paySdkResult.getQuery();
	        if(isQuery){
	        	try {
	        		item.put(resultCodeKey, PAY_WAITTING);
	        		item.put(resultDescKey, "支付中");
				} catch (Exception e) {
				}
	        }else{
	        	try {
	        		item.put(resultCodeKey, PAY_FAIL);
	        		item.put(resultDescKey, paySdkResult.getFailedMsg());
				} catch (Exception e) {
				}
	        }
	        break;
	    case 3: // 支付取消
	    	try {
        		item.put(resultCodeKey, PAY_CANCLE);
        		item.put(resultDescKey, "支付取消");
			} catch (Exception e) {
			}
	        break;
	    default:
	        break;
	    }
		// Always forwarded with type PAY_YOOYE. For example, a cancel sends
		// {"RESULT_CODE":3,"RESULT_DESC":"支付取消"}.
		AnzhiSDK.getInstance().invoke("payResult", new Class[]{int.class,String.class}, new Object[]{PAY_YOOYE,item.toString()});
	}
}
