/*
 * Bridges a game to a separately loaded user-center plugin. It checks the game's manifest setup,
 * loads the plugin package through PluginManager, and forwards game calls to plugin methods by
 * name through reflection in invoke. Plugin loading and most UI actions are queued on one worker
 * thread, so they run one at a time in call order. Update checks, validity checks and crash-log
 * uploads run on their own threads. initInner must run first: it stores the activity, CPInfo and
 * GameCallBack that later calls read, and the guarded methods forward nothing until the plugin is
 * loaded.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priravan.plugin.framework.BySDKLibInvoke;
import com.priravan.plugin.loader.OnPluginLoadCallback;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.net.Connectivity;
import com.priravan.sdk.middle.protocol.CheckValidProtocol;
import com.priravan.sdk.middle.protocol.ExceptionProtocol;
import com.priravan.sdk.middle.protocol.MarketJsonProtocol;
import com.priravan.sdk.middle.protocol.SubmitPluginCheckStateProtocol;
import com.priravan.sdk.middle.update.PluginUpdate;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

public class AnzhiUcenterInner {
	public static final String TAG = "Anzhi_sdk_lib";

	/**
	 * Package name under which PluginManager stores, loads and looks up the plugin; every
	 * isContainer, getPluginPath and invoke lookup uses it.
	 */
	public static final String PLUGIN_PKG_NAME = "com.priravan.usercenter.plugin";
	
	/**
	 * Expected MD5 of the first line of the log-switch file read in initPluginLog; a match turns
	 * plugin logging on.
	 */
	private static final String STR_MD5 = "fbaa7aefbd0c45db405e29feab4adc1b";//安智日志开关(md5)

	// 是否是调试模式
	protected static boolean isDebugable = false;
	/**
	 * Set only by initPluginLog and never cleared here; loadPlugin ORs it with isDebugable before
	 * passing it to the plugin's setDebugable.
	 */
	boolean isLogOn = false;


	// cp信息, 包括应用密钥
	CPInfo mCpInfo;

	// 游戏CallBack
	GameCallBack mCallBack;
	
	// 游戏上下文
	Activity mGameActivity;
	// 应用上下文
	Context mApplicationContext;

	// 插件管理器
	protected PluginManager mPluginMgr;
	
	// 任务列队
	private ThreadPoolExecutor mThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(1);
	
	/**
	 * Deferred dialog actions pushed by backgroundTask and popped last-in-first-out by
	 * startNextDialog; clearAllNextDialog discards them all.
	 */
	Stack<Runnable> mDialogs = new Stack<Runnable>();
	
	// 广播接收器
	private AnzhiReceiver mReceiver;
	
	// 插件是否无效
	boolean isPluginInValid = false;
	
	//最后一次成功加载的插件版本
	private int lastLoadedPluginVer = -1;
	
	/**
	 * Only written and read through setPluginActivity and getPluginActivity.
	 */
	private Activity mPluginActivity;
	
	/**
	 * Latest payload from realNameInner, read by mRealNameRunnable when it runs rather than when
	 * it is queued.
	 */
	private String realJson;

	/**
	 * Configures LogUtils with the tag and the static debug flag; initPluginLog may switch logging
	 * on later.
	 */
	protected AnzhiUcenterInner() {
		LogUtils.setTag(TAG);
		LogUtils.setDebugable(isDebugable);
	}
	
	@Deprecated
	@BySDKLibInvoke
	private void doloadPlugin(){
		// Queued on the single worker, so the load runs after any task already waiting.
		mThreadPool.execute(new PluginLoadTask(this));
	}
	
	protected GameCallBack getCallBackInner(){
		return mCallBack;
	}
	
	protected boolean isPluginInValid(){
		return isPluginInValid;
	}
	
	protected Activity getPluginActivity(){
		return mPluginActivity;
	}
	
	protected void setCpInfoInner(CPInfo cpInfo){
		this.mCpInfo = cpInfo;
	}
	
	protected CPInfo getCpInfoInner(){
		return mCpInfo;
	}
	
	protected void setPluginActivity(Activity act){
		mPluginActivity = act;
	}
	/**
	 * 初始化
	 * @param context
	 */
	protected void init(Context context, final Handler mHandler) {
		mApplicationContext = context.getApplicationContext();

		mPluginMgr = PluginManager.getInstance(mApplicationContext);
		// Runs on the single worker, so the log switch is read and the plugin is loaded before any
		// task queued later calls into it.
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				
				initPluginLog();
				
				// Loads only when PluginManager does not yet hold the plugin; if it does, this
				// task does nothing.
				if (!mPluginMgr.isContainer(PLUGIN_PKG_NAME)) {
					PackageInfo tempPluginInfo = null;
					try {
						// If reading the archive info throws, the plugin file is deleted and
						// loading is abandoned for this call.
						tempPluginInfo = mApplicationContext.getPackageManager()
								.getPackageArchiveInfo(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME), PackageManager.GET_META_DATA);
					} catch (Exception e) {
						Log.e(TAG, "", e);
						mPluginMgr.delPluginFile(PLUGIN_PKG_NAME);
						return ;
					}
					
					if(loadPlugin()){
						
						// Gives the plugin the host jar version 4004 / "4.0.4", which matches the
						// manifest value initInner demands, and inner version 2, then marks
						// initialisation complete.
						invoke("setJarVersionCode", new Class[]{int.class}, new Object[]{4004});
						invoke("setJarVersionName", new Class[]{String.class}, new Object[]{"4.0.4"});
						invoke("setInnerJarVersionCode", new Class[]{int.class}, new Object[]{2});
						
						invoke("pluginInitCompleted", new Class[]{boolean.class}, new Object[]{true});
						
						startPushService();
					}
				}
			}
		});
		
	}
	
	/**
	 * 启动推送
	 * @param mHandler
	 */
	protected void startPush(final Handler mHandler){
		// Queued behind any pending load, so the plugin exists when startPush runs; passes this
		// object and the handler to it.
		mThreadPool.execute(new Runnable() {
			
			@Override
			public void run() {
				invoke("startPush", new Class[]{Object.class, Handler.class}, new Object[]{AnzhiUcenterInner.this, mHandler});
				
			}
		});
	}
	
	/**
	 * 实始化插件管理器
	 */
	protected void initPluginManager(Context applicationContext) {
		// initInner calls this with the application context before any queued task reads
		// mPluginMgr.
		mPluginMgr = PluginManager.getInstance(applicationContext);
	}

	public void subGameInfoInner(String st) {
		// Forwarded only while the plugin is loaded; otherwise the game info is dropped, not
		// queued.
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			invoke("subGameInfo", new Class[]{String.class}, new Object[]{st});
		}
	}

	protected void initInner(Activity activity, CPInfo cpInfo, GameCallBack callBack ,Runnable run) {

		// Cleared on every init; checkPluginValid may set it again later on a background thread.
		isPluginInValid = false;

		mGameActivity = activity;
		
		// Registered before the checks below, so it stays registered even if one of them throws.
		registerReceiver(activity.getApplicationContext());
		
		mCpInfo = cpInfo;
		
		mCallBack = callBack;
		
		mApplicationContext = activity.getApplicationContext();

		initPluginManager(mApplicationContext);
		
		// The key and manifest checks run in this order on the caller's thread and throw at once,
		// so a misconfigured game fails inside initInner rather than on the worker.
		if (TextUtils.isEmpty(cpInfo.getAppKey())) {
			throw new NullPointerException("Err1:APP_KEY is empty!");
		}
		
		if (TextUtils.isEmpty(cpInfo.getSecret())) {
			throw new NullPointerException("Err2:APP_SECRET is empty!");
		}
		
		ActivityInfo actInfo = null; 
		try {
			// AgencyActivity must be declared in the game's own manifest; GET_META_DATA is passed
			// so the meta-data checks below can read the application's bundle.
			actInfo = mApplicationContext.getPackageManager().getActivityInfo(new ComponentName(mApplicationContext.getPackageName(), "com.priravan.sdk.middle.manage.AgencyActivity"), PackageManager.GET_META_DATA);
		} catch (Exception e) {
			Log.e(TAG, "", e);
			throw new NullPointerException("Err3:not found AgencyActivity from AndroidManifest.xml");
		}
		
		// Only singleTask is accepted; any other launch mode throws Err4.
		if(actInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK){
			throw new RuntimeException("Err4:AgencyActivity launchmode is not SINGLE_TASK!!");
		}
		
		if(actInfo.applicationInfo.metaData == null){
			throw new NullPointerException("Err5:AndroidManifest.xml no found meta-data");
		}
		String ver = null;
		// String.valueOf turns a missing key into "null", which fails the exact "4.0.4" comparison
		// below.
		Object value = actInfo.applicationInfo.metaData.get("ANZHIUSERCENTE_VERSIONS");
		Log.i(TAG, "Game use sdk jar ver: " + value);
		ver = String.valueOf(value);
		if(!"4.0.4".equals(ver)){
			throw new RuntimeException("Err6:<meta_data> ver not match!!please set <meta_data android:name=\"ANZHIUSERCENTE_VERSIONS\"> value is:4.0.4");
		}
		
		// A true ANZHI_DEBUG skips checkPluginValid on both the reuse path and the fresh-load
		// path.
		boolean isGameDebug = actInfo.applicationInfo.metaData.getBoolean("ANZHI_DEBUG", false);

		// 安智异常捕获
		checkUncaughtException(mApplicationContext);

		// Everything below runs on the worker, so exceptions such as Err7 are thrown on that
		// thread and never reach initInner's caller.
		mThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				
				// Read before any load, so loadPlugin's setDebugable call already sees the file
				// switch.
				initPluginLog();
				
				// 获取插件包信息
				PackageInfo tempPluginInfo = null;
				
				// Reuse path: if the plugin is held and the file on disk is not newer than the
				// last loaded version, no reload happens. Example: loaded 12 with file 12 means
				// reuse; file 13 means reload. lastLoadedPluginVer starts at -1, so the first init
				// reloads a held plugin.
				if(mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
					try {
						tempPluginInfo = mApplicationContext.getPackageManager().getPackageArchiveInfo(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME), PackageManager.GET_META_DATA);
						
					} catch (Exception e) {
						Log.e(TAG, "", e);
					}
					if(tempPluginInfo != null && lastLoadedPluginVer >= tempPluginInfo.versionCode){
						invoke("pluginInitCompleted", new Class[]{boolean.class}, new Object[]{true});
						
						if (!isGameDebug) {
							checkPluginValid();
						}
						
						// 推送消息
						startPushService();
						
						submitException();
						
						backgroundTask(activity.getApplicationContext());
						// 初始化安智uc成功
						callBack.callBack(GameCallBack.SDK_TYPE_INIT, null);
				
						// The caller's run is invoked last, after the init callback, on the worker
						// thread.
						run.run();
						return ;
						
					}
					
					// Marks the held plugin for reload so that loadPlugin below picks up the newer
					// file.
					mPluginMgr.setReloadPlugin(PLUGIN_PKG_NAME);
				}
	
				// 加载插件
				if (!loadPlugin()) {
					return ;
				}
		
				try {
					// 获取插件包信息
					tempPluginInfo = mApplicationContext.getPackageManager().getPackageArchiveInfo(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME), PackageManager.GET_META_DATA);
				} catch (Exception e) {
					Log.e(TAG, "", e);
					mPluginMgr.delPluginFile(PLUGIN_PKG_NAME);
					return ;
				}
				
				// The version and support checks run only when SDK_INT is above 8.
				if (Build.VERSION.SDK_INT > 8) {
					if (tempPluginInfo != null && tempPluginInfo.applicationInfo != null) {
						
						Log.i(TAG, "current plugin ver: " + tempPluginInfo.versionCode);
						
						Bundle metaData = tempPluginInfo.applicationInfo.metaData;
						
						if (metaData != null) {
							// Bundle.getInt gives 0 when support_ver is absent, which also fails;
							// only 1 is accepted.
							int support_ver = metaData.getInt("support_ver");
							
							Log.i(TAG, "current plugin support_ver: " + support_ver);
							
							// The file is deleted before throwing, so the incompatible copy is not
							// reused on the next init.
							if(support_ver != 1){
								boolean delOk = mPluginMgr.delPluginFile(PLUGIN_PKG_NAME);
								Log.w(TAG, "当前游戏所用JAR包兼容版本号与插件不统一!! delOk= " + delOk);
								throw new RuntimeException("Err7:current sdk ver is error!!");
							}
						}
						
						// A missing anzhipaysdk scheme handler is only logged; init continues.
						if (!existsScheme(mApplicationContext)) {
							Log.e(TAG, "", (new RuntimeException("android:host设置的包名错误！ in <data android:scheme=\"anzhipaysdk\" android:host=\"com.praseodymium.anzhi\" from AndroidManifest.xml/>")));
						}
					}
				}
				
				// 设置APPKEY
				invoke("setAppKey", new Class[]{String.class}, new Object[]{mCpInfo.getAppKey()});
				
				// 设置SECRET
				invoke("setAppSecret", new Class[]{String.class}, new Object[]{mCpInfo.getSecret()});
				
				invoke("setJarVersionCode", new Class[]{int.class}, new Object[]{4004});
				invoke("setJarVersionName", new Class[]{String.class}, new Object[]{"4.0.4"});
				invoke("setInnerJarVersionCode", new Class[]{int.class}, new Object[]{2});
				
				invoke("pluginInitCompleted", new Class[]{boolean.class}, new Object[]{true});
				
				// Recorded only after a completed load; this feeds the reuse test above.
				if (tempPluginInfo != null) {
					lastLoadedPluginVer = tempPluginInfo.versionCode;
				}
				
				if (!isGameDebug) {
					checkPluginValid();
				}
				
				// 推送消息
				startPushService();
				
				submitException();
				
				backgroundTask(activity.getApplicationContext());
				
				// 初始化安智uc成功
				callBack.callBack(GameCallBack.SDK_TYPE_INIT, null);
		
				run.run();
			}
		});
	}
	/**
	 * Runs on its own thread. If the plugin's checkUpdate returns true, the plugin update check is
	 * pushed onto mDialogs for startNextDialog to run later. Otherwise it runs now, and its result
	 * code decides whether the pre-login notice is shown.
	 */
	private void backgroundTask(final Context context){
		new Thread(){
			public void run() {
				
				Boolean hasUpdate = invoke("checkUpdate", new Class[]{Context.class, Boolean.class}, new Object[]{context, true});
				if(hasUpdate != null && hasUpdate){
					invoke("setReqOtherActivity", new Class[]{boolean.class}, new Object[]{true});
					mDialogs.push(new Runnable(){
						public void run() {
							checkPluginUpdate();
						}
					});
				}else{
					int code = checkPluginUpdate();
					// The notice is shown unless the code is 3, or the code is 2 on mobile data;
					// in those cases the plugin is told another activity is requested. Example:
					// code 2 on Wi-Fi shows the notice, code 2 on mobile does not, and code 1 from
					// a failed check shows it.
					if(code != 3 && !(code == 2 && Connectivity.getInstance(context).isMobileConnected())){
						invoke("showNoticeBeforeLogin", new Class[]{Context.class}, new Object[]{context});
					}else{
						invoke("setReqOtherActivity", new Class[]{boolean.class}, new Object[]{true});
					}
				}
			};
		}.start();
	}
	
	@BySDKLibInvoke
	private void startNextDialog() {
		// The newest deferred action is popped, so it leaves the stack even if the plugin never
		// asks for it.
		if(mDialogs.isEmpty()){
			return;
		}
		try {
			final Runnable run = mDialogs.pop();
			if (run != null) {
				new Thread() {
					public void run() {
						// Waits until the plugin wants the next dialog (asked up to 5 times).
						try {
							// After 500 ms, the loop polls five times, 1 s apart. The action runs
							// at most once; after about 5.5 s of false or null replies it is
							// dropped.
							Thread.sleep(500);
						} catch (InterruptedException e) {
						}
						for (int curRunCount = 0; curRunCount < 5; curRunCount++) {
							Boolean wantShow = invoke("wantShowNextDialog", null, null);
							if (wantShow != null && wantShow) {
								run.run();
								break;
							}
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
							}
						}
					}
				}.start();
			}
		} catch (Exception e) {
		}
	}
	
	@BySDKLibInvoke
	private void clearAllNextDialog(){
		if(mDialogs != null){
			mDialogs.clear();
		}
	}
	
	/**
	 * Only logs and never changes or throws anything. It warns when the manifest names no
	 * application class or when no custom default handler is installed. When the application class
	 * is AnzhiGameApplication, the handler check is skipped.
	 */
	private void checkUncaughtException(Context context) {

		if (context == null || context.getApplicationInfo() == null)
			return;

		String defaultAppName = context.getApplicationInfo().className;
		if (defaultAppName == null || "".equals(defaultAppName)) {
			Log.w(TAG, "", (new RuntimeException("no application name, please set android:name=\"com.priravan.sdk.middle.manage.AnzhiGameApplication\"")));
		} else {
			if ("com.priravan.sdk.middle.manage.AnzhiGameApplication".equals(defaultAppName)) {
				return;
			}
		}
		Thread.UncaughtExceptionHandler uncaught = Thread.getDefaultUncaughtExceptionHandler();
		// A handler whose class name contains os.RuntimeInit counts the same as having none.
		if (uncaught == null || uncaught.getClass().getName().contains("os.RuntimeInit")) {
			Log.w(TAG, "", (new RuntimeException("Application类中onCreate()方法中未调用  Thread.setDefaultUncaughtExceptionHandler(new AnzhiSDKExceptionHandler(this))")));
		} else {
			Log.i(TAG, "UncaughtExceptionHandler:" + uncaught.getClass().getName());
		}
	}
	
	/**
	 * Logging turns on only when the first line of usercenter/.l on mounted external storage
	 * hashes to STR_MD5; any read error leaves the setting unchanged.
	 */
	private void initPluginLog() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/usercenter/.l");
			if (f.exists()) {
				try {
			       FileInputStream fis = new FileInputStream(f);
			       BufferedReader reader = new BufferedReader(new InputStreamReader(fis));  
			       try {
			           String str = reader.readLine();
			           if (STR_MD5.equals(MD5.encodeToString(str))) {
			        	   isLogOn = true;
			           }
			       } finally {
			           reader.close();
			       }
			       // Applied only after a successful read; because isLogOn is never reset, once on
			       // it stays on for this object.
			       LogUtils.setDebugable(isLogOn);
				} catch (Exception e) {
						
				}
			}
		}
	}
	
	protected void addPopInner(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Stored even when the plugin is not loaded, so later pop tasks use this activity.
		mGameActivity = activity;
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			invoke("setGameActivity", new Class[]{Activity.class}, new Object[]{mGameActivity});
		}
		// getQueue().contains only sees waiting tasks, so a task already running can be queued
		// once more; the fixed runnable fields make this identity check work. initTextLink is
		// queued right after, so on the single worker the text link starts after addPop.
		if(!mThreadPool.getQueue().contains(mAddPopRunnable) && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			mThreadPool.execute(mAddPopRunnable);
			initTextLink();
		}
	}
	
	private void initTextLink(){
		if (mGameActivity == null || mGameActivity.isFinishing()) {
			return;
		}
		if(!mThreadPool.getQueue().contains(mShowTextLinkRunnable)){
			mThreadPool.execute(mShowTextLinkRunnable);
		}
	}
	
	protected void setPopVisibleInner(Activity activity, boolean flag) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		// Show and hide are separate runnables, so one of each may wait at the same time, and they
		// run in call order.
		if (flag) {
			if(!mThreadPool.getQueue().contains(mShowPopRunnable)){
				mThreadPool.execute(mShowPopRunnable);
			}
		} else {
			if(!mThreadPool.getQueue().contains(mHidePopRunnable)){
				mThreadPool.execute(mHidePopRunnable);
			}
		}
	}
	
	protected void removePopInner(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return;
		}
		if(!mThreadPool.getQueue().contains(mRemovePopRunnable)){
			mThreadPool.execute(mRemovePopRunnable);
		}
	}
	
	protected void exitGameInner(Activity activity) {
		if(mPluginMgr != null){
			if(mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
				invoke("outGame", new Class[]{Activity.class}, new Object[]{activity});
			}
		}
	}
	
	protected void realNameInner(String json) {
		// Stored before queueing: a second call while the task waits queues nothing new, and the
		// one task uses the newest json.
		this.realJson = json;
		if(!mThreadPool.getQueue().contains(mRealNameRunnable) && mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			mThreadPool.execute(mRealNameRunnable);
		}
	}
	
	protected void loginInner(Activity activity) {
		
		if (activity == null) {
			return;
		}

		mGameActivity = activity;
		
		if(mPluginMgr != null){
			if(mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
				invoke("setGameActivity", new Class[]{Activity.class}, new Object[]{mGameActivity});
			}
		}
		
		// mLoginRunnable opens AgencyActivity from the worker thread, and is queued only while the
		// plugin is loaded.
		if(!mThreadPool.getQueue().contains(mLoginRunnable) && mPluginMgr != null){
			if(mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
				mThreadPool.execute(mLoginRunnable);
			}
		}
	}
	
	
	protected void logoutInner() {
		// Queued without checking that the plugin is loaded; any failure inside invoke is logged
		// and ignored.
		if(!mThreadPool.getQueue().contains(mLogoutRunnable)){
			mThreadPool.execute(mLogoutRunnable);
		}
	}
	
	protected void onPackageAdded(Context context, String pkgName, boolean isReplacing) {
		// This and the package and download events below are forwarded only while the plugin is
		// loaded, otherwise dropped.
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			invoke("onPackageAdded", 
					new Class[]{Context.class, String.class, boolean.class}, 
					new Object[]{context, pkgName, isReplacing});
		}
	}
	
	protected void onPackageRemove(Context context, String pkgName, boolean isReplacing) {	
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){	
			invoke("onPackageRemove", 
					new Class[]{Context.class, String.class, boolean.class}, 
					new Object[]{context, pkgName, isReplacing});
		}
	}
	
	protected void resumeAllDownload(Context context){
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			invoke("resumeAllDownload",
					new Class[]{Context.class},
					new Object[]{context});
		}
	}
	
	protected void pauseAllDownload(Context context) {
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			invoke("pauseAllDownload",
					new Class[]{Context.class},
					new Object[]{context});
		}
	}
	
	protected void cancelNotiId(int id){
		if(mPluginMgr != null && mPluginMgr.isContainer(PLUGIN_PKG_NAME)){
			// Forwarded to the plugin method named onCancelNotiId.
			invoke("onCancelNotiId", new Class[]{int.class}, new Object[]{id});
		}
	}
	
	private Runnable mShowTextLinkRunnable = new Runnable() {
		
		@Override
		public void run() {
			invoke("initTextLink", null, null);
		}
	};
	
	private Runnable mAddPopRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null || mGameActivity.isFinishing()) {
				return;
			}
			// Each pop runnable passes itself as the second argument, and does nothing if the game
			// activity is gone or finishing by the time it runs.
			invoke("addPop", new Class[]{Activity.class,Object.class}, new Object[]{mGameActivity, this});
		}
	};
	
	private Runnable mShowPopRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null || mGameActivity.isFinishing()) {
				return;
			}
			invoke("showPop", new Class[]{Activity.class,Object.class}, new Object[]{mGameActivity, this});
		}
	};
	
	private Runnable mHidePopRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null || mGameActivity.isFinishing()) {
				return;
			}
			invoke("hidePop", new Class[]{Activity.class,Object.class}, new Object[]{mGameActivity, this});
		}
	};
	private Runnable mRemovePopRunnable = new Runnable() {	
		@Override
		public void run() {
			if (mGameActivity == null || mGameActivity.isFinishing()) {
				return;
			}
			invoke("removePop", new Class[]{Activity.class,Object.class}, new Object[]{mGameActivity, this});
		}
	};
	
	private Runnable mLogoutRunnable = new Runnable() {	
		@Override
		public void run() {
			invoke("logout", null, null);
		}
	};

	/**
	 * 支付
	 * 
	 * @param json
	 * @param md5
	 */
	protected void payInner(String json, String md5) {
		// Starting from the application context needs FLAG_ACTIVITY_NEW_TASK;
		// EXTRA_SWITCH_ACTIVITY names PAY_ACTIVITY, and the order json and its md5 key travel as
		// extras.
		Intent intent = new Intent(mApplicationContext, AgencyActivity.class);
		intent.putExtra("EXTRA_SWITCH", true);
		intent.putExtra("EXTRA_SWITCH_ACTIVITY", "PAY_ACTIVITY");
		intent.putExtra("PAY_DATA", json);
		intent.putExtra("PAY_KEY", md5);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(intent);
	}
	
	/**
	 * 开启推送服务
	 */
	private void startPushService(){
		Intent intent = new Intent(mApplicationContext, PushService.class);
		// EXTRA_RESET is set on every start; both init paths call this only after the plugin has
		// been marked initialised.
		intent.putExtra("EXTRA_RESET", true);
		mApplicationContext.startService(intent);
	}
	
	/**
	 * 加载插件
	 * @return
	 */
	protected boolean loadPlugin() {
		
		// The callback fixes debug mode off, supplies azuc_usercenter as the local plugin file
		// name, and accepts any local plugin version.
		mPluginMgr.loadPlugin(PLUGIN_PKG_NAME, new OnPluginLoadCallback() {
			
			@Override
			public boolean isDebugMode() {
				return false;
			}
			
			@Override
			public String getLocalPluginFileName() {
				return "azuc_usercenter";
			}

			@Override
			public boolean checkLocalPluginSupportVer(PackageInfo pkgInfo) {
				return true;
			}
		}, null);

		/*
		 * 设置回调
		 */
		invoke("setInvokeReceiver", new Class[]{Object.class}, new Object[]{this});

		/*
		 * 调式模式
		 */
		invoke("setDebugable", new Class[]{boolean.class}, new Object[]{isDebugable || isLogOn});
		// Runs after the receiver and debug flag have been passed; each of these invokes only logs
		// on failure.
		invoke("initNotification", null, null);
		
		// Returns true whatever the load and invoke results were.
		return true;
	}
	
	/**
	 * Uploads only when the default handler is an AnzhiSDKExceptionHandler holding a saved log.
	 */
	private void submitException() {
		new Thread() {

			@Override
			public void run() {
				Thread.UncaughtExceptionHandler uncaughtHandler = Thread.getDefaultUncaughtExceptionHandler();
				if (uncaughtHandler instanceof AnzhiSDKExceptionHandler) {
					AnzhiSDKExceptionHandler sdkHandler = (AnzhiSDKExceptionHandler)uncaughtHandler;
					String errorInfo = sdkHandler.getExceptionLog();
					if (!TextUtils.isEmpty(errorInfo)) {
						int responseCode = 0;
						// Logs of up to 4096 chars are sent on any connection, longer ones only
						// over Wi-Fi. Example: a 5000-char log on mobile data is not sent,
						// responseCode stays 0, and the file is kept for a later init.
						if (errorInfo.length() <= (4 * 1024)) {
							ExceptionProtocol protocol = new ExceptionProtocol(mApplicationContext, errorInfo);
							responseCode = protocol.request();
						} else { 
							if (Connectivity.getInstance(mApplicationContext).isWifiConnected()) {
								ExceptionProtocol protocol = new ExceptionProtocol(mApplicationContext, errorInfo);
								responseCode = protocol.request();
							}
						}
						// The saved log is deleted only after CODE_OK, so a failed upload is tried
						// again on the next init.
						if (responseCode == MarketJsonProtocol.CODE_OK) {
							sdkHandler.deleteExceptionFile();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * 插件更新
	 */
	int checkPluginUpdate() {
		// Returns the server result, or 1 when that result is null or anything throws;
		// backgroundTask interprets 2 and 3. Without a readable archive, version -1 and a null md5
		// are reported.
		try{
			int verCode = -1;
			String md5 = null;
			PackageManager manager = mApplicationContext.getPackageManager();
			PackageInfo pkgInfo = manager.getPackageArchiveInfo(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME), 0);
			if(pkgInfo != null){
				verCode = pkgInfo.versionCode;
				md5 = MD5.encodeToString(new File(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME)));
				Log.i(TAG, "local plugin version code=" + verCode + ", md5=" + md5);
			}
			PluginUpdate update = new PluginUpdate(mApplicationContext, 4004, PLUGIN_PKG_NAME, verCode, md5);
			Integer ret = update.checkPluginUpdate();
			Log.i(TAG, "check plugin update : " + ret);
			if(ret == null){
				return 1;
			}
			// A result of 0 with a forced update shows a restart toast, waits 2 s, finishes the
			// plugin's activity if there is one, then asks the game to exit with
			// {"killSelf":true}.
			if(ret == 0){
				//强制更新
				if (update.getUpdateInfo() != null && update.getUpdateInfo().isForceUpdate()) {
					if (mGameActivity != null && !mGameActivity.isFinishing()) {
						// The toast is posted to the UI thread; it is skipped when no live game
						// activity exists, but the wait and the exit still happen.
						mGameActivity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(mApplicationContext, "游戏用户中心更新完毕，请重新启动该游戏", Toast.LENGTH_LONG).show();		
							}
						});
					}
					
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
					
					}
					
					Activity act = invoke("getActivity", null, null);
					if (act != null) {
						act.finish();
					}
					
					JSONObject data = new JSONObject();
					data.put("killSelf", true);
					
					mCallBack.callBack(GameCallBack.SDK_TYPE_EXIT_GAME, data.toString());
					
				}
			}
			return ret;
		}catch(Exception e){
			Log.e(TAG, "", e);
		}
		return 1;
	}
	
	/**
	 * 插件验证
	 */
	private void checkPluginValid(){
		// Runs on its own thread; without a readable plugin archive there is no md5 and nothing is
		// checked.
		new Thread(){
			@Override
			public void run() {
				try {
					
					int verCode = -1;
					String md5 = null;
					PackageManager manager = mApplicationContext.getPackageManager();
					PackageInfo pkgInfo = manager.getPackageArchiveInfo(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME), 0);
					if(pkgInfo != null){
						verCode = pkgInfo.versionCode;
						md5 = MD5.encodeToString(new File(mPluginMgr.getPluginPath(PLUGIN_PKG_NAME)));
						Log.i(TAG, "local plugin version code=" + verCode + ", md5=" + md5);
					}
					
					if (md5 == null) {
						return ;
					}
					
					// Sends jar version 4004, the plugin version, its file md5 and the current
					// time in milliseconds as a string.
					CheckValidProtocol protocol = new CheckValidProtocol(mApplicationContext,
							4004, 
							verCode, 
							md5, 
							System.currentTimeMillis() + "");
					int code = protocol.request();
					
					Boolean data = protocol.getData();
					
					// Only an OK response with an explicit false marks the plugin invalid; a
					// request error or null data leaves it valid.
					if(code == MarketJsonProtocol.CODE_OK 
							&& data != null
							&& !data){
						// The state is then reported with the fixed values shown, the event is
						// passed to AnzhiSDKExceptionHandler, and the plugin file is deleted.
						isPluginInValid = true;
						Log.e(TAG, "Plugin md5 is invalid!!, MD5=" + md5);

						//上传异常
						SubmitPluginCheckStateProtocol upProtocol = new SubmitPluginCheckStateProtocol(mApplicationContext,
								4004, 
								verCode, 
								md5, 
								0, 
								null, 
								-2);
						code = upProtocol.request();
	
						(new AnzhiSDKExceptionHandler(mApplicationContext)).handleException(new Exception("Plugin md5 is invalid!!! md5=" + md5 + "\n"), false);
	
						PluginManager.getInstance(mApplicationContext).delPluginFile(PLUGIN_PKG_NAME);
					}
				} catch (Exception e) {
					Log.e(TAG, "", e);
				}
			}
		}.start();
	}
	
	/**
	 * 启动该包的默认Activity
	 * @param pkgName
	 * @return
	 */
	private boolean startActivityForBackupLauncher(String pkgName){
		// If the package has no launch intent, setAction throws on null; because launchIntent is
		// null the fallback is skipped and false is returned. If starting the launch intent fails,
		// the first MAIN/LAUNCHER activity in that package is started instead.
		boolean isSuccess = false;
	    try {	    	
	    	Intent launchIntent = mApplicationContext.getPackageManager().getLaunchIntentForPackage(pkgName);
	    	try {
	    		launchIntent.setAction(Intent.ACTION_MAIN);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				mApplicationContext.startActivity(launchIntent);
				isSuccess = true;
			} catch (Exception e) {
				LogUtils.e(e);
				if(launchIntent != null){
					Intent intent = new Intent(Intent.ACTION_MAIN);
			        intent.addCategory(Intent.CATEGORY_LAUNCHER);
			        intent.setPackage(pkgName);
		
			        final List<ResolveInfo> resolves = mApplicationContext.getPackageManager().queryIntentActivities(intent, 0);
			        if (resolves.size() > 0) {
			        	ResolveInfo ri = resolves.get(0);
			        	
			        	if (ri != null) {
			        		ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
			    	        intent.setComponent(cn);
			    	        intent.setAction(Intent.ACTION_MAIN);
			    	        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    	        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			    	        
							mApplicationContext.startActivity(intent);
							isSuccess = true;
			        	}
			        }
				}
			}
	    	Log.i(TAG, "startActivityForBackupLauncher " + pkgName + " ok=" + isSuccess);
	    } catch(Exception e) {
	    	LogUtils.e(e);
	    }
	    return isSuccess;
	}
	
	/**
	 * 注册到广播
	 * @param context
	 */
	protected void registerReceiver(Context context){
		// Registers at most once per object; mReceiver is assigned before registering, so a failed
		// registration is logged and not retried on later calls.
		if(mReceiver != null){
			return ;
		}
		try {
			mReceiver = new AnzhiReceiver();
	        IntentFilter filter = new IntentFilter();
	        
	        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
	        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
	        // Package broadcasts match only with the package scheme; connectivity broadcasts carry
	        // no data, so they need the second filter, which has no scheme.
	        filter.addDataScheme("package");
	        
	        context.registerReceiver(mReceiver, filter);
	        
	        filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
	        context.registerReceiver(mReceiver, filter);
		} catch(Exception e) {
			LogUtils.e(e);
		}
		
	}
	
	/**
	 * 是否存在android:host 设置包名的应用
	 * @param context
	 * @return
	 */
	public static boolean existsScheme(Context context) {
		Uri uri = Uri.parse("anzhipaysdk://" + context.getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		PackageManager manager = context.getPackageManager();
		List<ResolveInfo> queryIntentActivities = manager.queryIntentActivities(i, 0);
		if (queryIntentActivities == null || queryIntentActivities.size() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 反射调用插件中的方法
	 * @param name 方法名
	 * @param types 参数类型
	 * @param parData 传入参数
	 * @return 方法返回的Object值
	 */
	@SuppressWarnings("unchecked")
	public <T> T invoke(String name, Class<?>[] types, Object[] parData) {
		try {
			// The method is looked up on the plugin's loader class and invoked on the plugin
			// instance. A missing method or any exception is logged and returns null, so callers
			// treat null as failure and test Boolean results for null before unboxing.
			Method method = getMethod(mPluginMgr.getPluginLoaderClass(PLUGIN_PKG_NAME), name, types);
			if (method != null) {
				method.setAccessible(true);
				return (T) method.invoke(mPluginMgr.getPluginInstance(PLUGIN_PKG_NAME), parData);
			} else {
				Log.e(TAG, "***************** invoke plugin error ******************");
				Log.e(TAG, "invoke plugin method: " + name + " is not found!");
				Log.e(TAG, "********************************************************");
			}
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
		return null;
	}
	
	/**
	 * 获取插件中反向调用所需方法
	 * @param name 方法名
	 * @param types 传入参数的类型
	 * @return 方法
	 */
	protected Method getMethod(Class obj, String name, Class<?>[] types) {
		// Tries declared methods first, then public and inherited ones, then recurses into the
		// superclass, giving null once a class has no superclass; null types means no parameters.
		Method invoke = null;
		if (obj == null) {
			return null;
		}
		try {
			invoke = obj.getDeclaredMethod(name, types);
		} catch (Exception e) {
			try {
				invoke = obj.getMethod(name, types);
			} catch (Exception e1) {
				if (obj.getSuperclass() == null) {
					return null;
				}
				invoke = getMethod(obj.getSuperclass(), name, types);
				if (invoke != null) {
					return invoke;
				}
			}
		}
		return invoke;
	}
	
	/**
	 * 获取APK的Resources
	 * @param apkPath
	 * @param activity
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private Resources getAPKResources(String apkPath,Context activity) throws Exception{
        // Creates an AssetManager by reflection and adds apkPath to it, then builds Resources from
        // it with the given context's display metrics and configuration.
        String PATH_AssetManager = "android.content.res.AssetManager";
        Resources res = null;
        Class assetMagCls = Class.forName(PATH_AssetManager);
        Constructor assetMagCt = assetMagCls.getConstructor((Class[]) null);
        Object assetMag = assetMagCt.newInstance((Object[]) null);
        Class[] typeArgs = new Class[1];
        typeArgs[0] = String.class;
        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",typeArgs);
        Object[] valueArgs = new Object[1];
        valueArgs[0] = apkPath;
        assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
        res = activity.getResources();
        typeArgs = new Class[3];
        typeArgs[0] = assetMag.getClass();
        typeArgs[1] = res.getDisplayMetrics().getClass();
        typeArgs[2] = res.getConfiguration().getClass();
        Constructor resCt = Resources.class.getConstructor(typeArgs);
        valueArgs = new Object[3];
        valueArgs[0] = assetMag;
        valueArgs[1] = res.getDisplayMetrics();
        valueArgs[2] = res.getConfiguration();
        res = (Resources) resCt.newInstance(valueArgs);
        return res;
	}
	
	/**
	 * Like mLoginRunnable but adds RELOAD_PLUGIN; both start from the game activity, so no
	 * NEW_TASK flag is needed.
	 */
	Runnable mReloadPluginLoginRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null) {
				return ;
			}
			Intent intent = new Intent(mGameActivity, AgencyActivity.class);
			intent.putExtra("EXTRA_SWITCH", true);
			intent.putExtra("RELOAD_PLUGIN", true);
			intent.putExtra("EXTRA_SWITCH_ACTIVITY", "LOGIN_ACTIVITY");
			mGameActivity.startActivity(intent);
		}
	};
	private Runnable mLoginRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null) {
				return ;
			}
			Intent intent = new Intent(mGameActivity, AgencyActivity.class);
			intent.putExtra("EXTRA_SWITCH", true);
			intent.putExtra("EXTRA_SWITCH_ACTIVITY", "LOGIN_ACTIVITY");
			mGameActivity.startActivity(intent);
		}
	};
	
	private Runnable mRealNameRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (mGameActivity == null || mGameActivity.isFinishing()) {
				return;
			}
			// realJson is read here, when the task runs, so it carries the newest payload.
			invoke("realNameAuth", new Class[]{Activity.class,Object.class}, new Object[]{mGameActivity,realJson});
		}
	};
}
