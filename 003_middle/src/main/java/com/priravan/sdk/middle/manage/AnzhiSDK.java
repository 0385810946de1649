package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.priravan.sdk.middle.util.LogUtils;

/**
 * Singleton entry point for the game. Most calls act only when the "com.priravan.usercenter.plugin"
 * plugin is present, either by calling into it through invoke or by queuing a task on the
 * executor.
 */
public class AnzhiSDK extends AnzhiUcenterInner {

	private static AnzhiSDK instance;

    public static final String ROLE_ID = "roleId";
    public static final String USER_ROLE = "userRole";
    public static final String GAME_AREA = "gameArea";
    public static final String GAME_LEVEL = "gameLevel";

	private AnzhiSDK() {
	}

	/**
	 * Synchronized so that two threads calling this at the same moment still end up sharing one
	 * instance.
	 */
	public static synchronized AnzhiSDK getInstance() {
		if (instance == null) {
			instance = new AnzhiSDK();
		}
		return instance;
	}
	
	public GameCallBack getCallBack() {
		return gameCallBack;
	}
	
	public void setCpInfo(CPInfo cpInfo) {
		this.cpInfo = cpInfo;
	}

	/**
	 * 初始化SDK
	 */
	public void init(Activity context, String appKey, String secret, GameCallBack callBack) {

		CPInfo cpInfo=new CPInfo();
		cpInfo.setAppKey(appKey);
		cpInfo.setSecret(secret);
		
		// A missing or unreadable ANZHI_DEBUG flag is only logged, and initialisation goes on
		// regardless.
		try {
		PackageManager pm=context.getPackageManager();
			PackageInfo debugPi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle debugBundle = debugPi.applicationInfo.metaData;
			if(debugBundle!=null){
				boolean debug = Boolean.valueOf(debugBundle.getBoolean("ANZHI_DEBUG"));
				if(debug){
					// Posted with runOnUiThread so the toast shows on the main thread, whatever
					// thread init is called on.
					context.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(context, "您正在安智游戏调试模式下,发布后请务必关闭调试开关", Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		
		// Runs once the SDK is set up. If a payment was held back (uconfig set) and the game has
		// no payment flow of its own, the held payment is passed to the plugin.
		initSdk(context, cpInfo, callBack,new UinitCb() {
			@Override
			public void cb() {
				if(pluginManager==null) return;
				
				if(pluginManager.isContainer("com.priravan.usercenter.plugin") && uconfig!=null && !gameCallBack.hasMidPay()){
					PaymentCallBack cb=new PaymentCallBack() {
						@Override
						public void pay(String payData, String payKey) {
							AnzhiSDK.this.pay(payData, payKey);
						}
						@Override
						public void closePayView(){
							if(gameActivity!=null && !gameActivity.isFinishing()){
								invoke("closePayView",new Class[]{},new Object[]{});
							}
						}
					};
					
					invoke("setPaymentCallBack", new Class[]{PaymentCallBack.class},new Object[]{cb});
					invoke("toPay", new Class[]{Activity.class,UconfigRet.class,PayInfo.class},new Object[]{pendingActivity,uconfig,pendingPayInfo});
					// Cleared after the hand-off so a later callback cannot send the same payment
					// again.
					uconfig=null;
					pendingPayInfo=null;
				}
			}
		});
	
	}

	public void addPop(Activity activity) {
		if(activity==null || activity.isFinishing())return;
		
		gameActivity=activity;
		
		if(pluginManager!=null && pluginManager.isContainer("com.priravan.usercenter.plugin")){
			invoke("setGameActivity", new Class[]{Activity.class},new Object[]{gameActivity});
		}
		
		// The queue check only skips a task that is still waiting. A task that is already running
		// is no longer in the queue, so it can be queued a second time. afterAddPopTask is queued
		// only together with addPopTask, and only while the activity is still alive.
		if(!executor.getQueue().contains(addPopTask) && pluginManager.isContainer("com.priravan.usercenter.plugin")){
			executor.execute(addPopTask);
			if(gameActivity==null || gameActivity.isFinishing()) return;
			if(!executor.getQueue().contains(afterAddPopTask)){
				executor.execute(afterAddPopTask);
			}
		}

	}

	public void setPopVisible(Activity activity,
			boolean visible) {

		if(activity==null || activity.isFinishing())return;
		
		// Each of the show and hide tasks is queued at most once while it is waiting. The two can
		// both be pending at the same time.
		if(visible){
			if(!executor.getQueue().contains(showPopTask)){
				executor.execute(showPopTask);
			}
		}else{
			if(!executor.getQueue().contains(hidePopTask)){
				executor.execute(hidePopTask);
			}
		}
	}

	public void removePop(Activity activity) {

		if(activity==null || activity.isFinishing())return;
		
		if(!executor.getQueue().contains(removePopTask)){
			executor.execute(removePopTask);
		}
	}

	public void exitGame(Activity activity) {

		
		if(pluginManager!=null && pluginManager.isContainer("com.priravan.usercenter.plugin")){
			invoke("outGame", new Class[]{Activity.class},new Object[]{activity});
		}
		
	}
	
	public void login(Activity activity){
		if(activity==null) return;
		
		gameActivity=activity;
		
		if(pluginManager!=null && pluginManager.isContainer("com.priravan.usercenter.plugin")){
			invoke("setGameActivity", new Class[]{Activity.class},new Object[]{gameActivity});
		}
		
		if(!executor.getQueue().contains(loginSwitchTask) && pluginManager!=null && pluginManager.isContainer("com.priravan.usercenter.plugin")){
			executor.execute(loginSwitchTask);
		}
	
	}
	
	public void logout(){
		if(!executor.getQueue().contains(pluginLoadTask)){
			executor.execute(pluginLoadTask);
		}
	
	}

	/**
	 * 支付接口
	 * @param paydata
	 * @param payKey
	 */
	public void pay(String paydata, String payKey) {

		// The activity is started from the application context, so FLAG_ACTIVITY_NEW_TASK is
		// required.
		Intent i=new Intent(appContext, AgencyActivity.class);
		i.putExtra("EXTRA_SWITCH",true);
		i.putExtra("EXTRA_SWITCH_ACTIVITY", "PAY_ACTIVITY");
		i.putExtra("PAY_DATA",paydata);
		i.putExtra("PAY_KEY", payKey);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		appContext.startActivity(i);
		
	}

	/**
	 * 提交游戏数据
	 */
	public void subGameInfo(String param){
		subGameInfoInner(param);
	}

	public void closeSDKActivity() {
		if(pendingActivity!=null && !pendingActivity.isFinishing()){
			pendingActivity.finish();
		}
	}

	/**
	 * These lifecycle hooks only write a log line.
	 */
	public void onNewIntentInvoked(Intent intent){
		Log.i("Anzhi_sdk_lib","sdk onNewIntent被调用");
	}
	
    public void onResumeInvoked() {
        Log.i("Anzhi_sdk_lib","sdk onResume被调用");
    }

    public void onStartInvoked() {
        Log.i("Anzhi_sdk_lib","sdk onStart被调用");
    }

    public void onPauseInvoked(){
    	Log.i("Anzhi_sdk_lib","sdk onPause被调用");
    }

    public void onStopInvoked() {
        Log.i("Anzhi_sdk_lib","sdk onStop被调用");
    }

    public void onActivityResultInvoked(int paramInt1, int paramInt2, Intent paramIntent) {
        Log.i("Anzhi_sdk_lib","sdk onActivityResult被调用");
    }

    public void onConfigurationChangedInvoked(Configuration paramConfiguration) {
        Log.i("Anzhi_sdk_lib","sdk onConfigurationChanged被调用");
    }

	public void onDestoryInvoked() {
		Log.i("Anzhi_sdk_lib","sdk onDestory被调用");
	}
}
