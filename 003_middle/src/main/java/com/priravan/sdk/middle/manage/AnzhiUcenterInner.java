package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.priravan.plugin.framework.BySDKLibInvoke;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Stack;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONObject;

import unnamed.PluginUpdateChecker;

public class AnzhiUcenterInner {

    public static final String TAG = "Anzhi_sdk_lib";

    public static final String PLUGIN_PKG_NAME = "com.priravan.usercenter.plugin";

    boolean localDebugEnabled = false;

    protected static boolean debugEnabled = false;

    ThreadPoolExecutor executor;

    PluginManager pluginManager;

    Context appContext;

    Activity gameActivity;

    CPInfo cpInfo;

    GameCallBack gameCallBack;

    Stack nextDialogStack = new Stack();

    boolean pluginInvalid = false;

    private AnzhiReceiver receiver;

    Activity currentActivity;

    protected AnzhiUcenterInner() {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(1);
        LogUtils.setTag(TAG);
        LogUtils.setDebugable(debugEnabled);
    }

    @Deprecated
    @BySDKLibInvoke
    private void  doloadPlugin(){
        executor.execute(new PluginLoadTask(this));
    }

    public void subGameInfoInner(final String callbackInfo) {
        if (pluginManager != null) {
            if (pluginManager.isContainer(PLUGIN_PKG_NAME)) {
                invoke("subGameInfo", new Class[]{String.class}, new Object[]{callbackInfo});
            }
        }

    }

    /**
     * SDK 初始化操作
     */
    protected final void initSdk(Activity activity, CPInfo cpInfo, GameCallBack gameCallBack, Runnable afterInitedRunnable) {
        pluginInvalid = false;
        this.gameActivity = activity;
        Context context = activity.getApplicationContext();

        if (receiver == null) {
            try {
                receiver = new AnzhiReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                filter.addDataScheme("package");
                context.registerReceiver(receiver, filter);

                IntentFilter intentFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                context.registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                LogUtils.e(e);
            }

        }

        this.cpInfo = cpInfo;
        this.gameCallBack = gameCallBack;
        appContext = activity.getApplicationContext();
        pluginManager = PluginManager.getInstance(appContext);
        pluginManager.setReloadPlugin(PLUGIN_PKG_NAME);


        if (TextUtils.isEmpty(cpInfo.getAppKey())) {
            throw new NullPointerException("Err1:APP_KEY is empty!");
        }
        if (TextUtils.isEmpty(cpInfo.getSecret())) {
            throw new NullPointerException("Err2:APP_SECRET is empty!");
        }
        ActivityInfo activityInfo = null;
        try {
            activityInfo = appContext.getPackageManager().getActivityInfo(new ComponentName(appContext.getPackageName(), AgencyActivity.class.getName()), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            throw new NullPointerException("Err3:not found AgencyActivity from AndroidManifest.xml");
        }
        if(activityInfo.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK){
            throw new RuntimeException("Err4:AgencyActivity launchmode is not SINGLE_TASK!!");
        }
        if (activityInfo.applicationInfo.metaData == null) {
            throw new NullPointerException("Err5:AndroidManifest.xml no found meta-data");
        }
        Object ver = activityInfo.applicationInfo.metaData.get("ANZHIUSERCENTE_VERSIONS");
        Log.i(TAG, "Game use sdk jar ver: " + ver);
        if (!"4.0".equals(String.valueOf(ver))) {
            throw new RuntimeException("Err6:<meta_data> ver not match!!please set <meta_data android:name=\"ANZHIUSERCENTE_VERSIONS\"> value is:4.0");
        }

        if (appContext != null && appContext.getApplicationInfo() != null) {
            String className = appContext.getApplicationInfo().className;
            if (className == null || "".equals(className)) {
                Log.w(TAG, "", new RuntimeException("no application name, please set android:name=\"com.priravan.sdk.middle.manage.AnzhiGameApplication\""));
            }
            // 使用SDK自带的Application时无需检查异常处理器
            if (!AnzhiGameApplication.class.getName().equals(className)) {
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler == null || handler.getClass().getName().contains("os.RuntimeInit")) {
                    Log.w(TAG, "", new RuntimeException("Application类中onCreate()方法中未调用  Thread.setDefaultUncaughtExceptionHandler(new AnzhiSDKExceptionHandler(this))"));
                } else if (handler != null) {
                    Log.i(TAG, "UncaughtExceptionHandler:" + handler.getClass().getName());
                }
            }
        }

        executor.execute(new InitSdkTask(this, activity, gameCallBack, afterInitedRunnable));
    }

    @BySDKLibInvoke
    private void startNextDialog() {
        if (nextDialogStack.isEmpty()) {
            return;
        }
        try {
            Runnable run = (Runnable) nextDialogStack.pop();
            if (run == null) {
                return;
            }
            new Thread(new Runnable() {
                int curRunCount = 0;

                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }

                    while (true) {
                        if (curRunCount >= 5) {
                            break;
                        }
                        try {
                            Boolean bool = (Boolean) invoke("wantShowNextDialog", null, null);
                            if (bool == null || !bool) {
                                curRunCount++;
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                            } else {
                                gameActivity.runOnUiThread(run);
                                break;
                            }
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            }).start();
        } catch (Exception e) {

        }

    }

    @BySDKLibInvoke
    private void clearAllNextDialog() {
        if (nextDialogStack != null)
            nextDialogStack.clear();
    }

    protected final void notifyPackageAdded(Context context, String pkgName, boolean isInstall) {
        if (pluginManager != null) {
            if (pluginManager.isContainer(PLUGIN_PKG_NAME)) {
                invoke("onPackageAdded", new Class[]{Context.class, String.class, boolean.class}, new Object[]{context, pkgName, isInstall});
            }
        }
    }

    /**
     * 通知插件暂停所有下载
     */
    protected final void pausePluginDownload(Context context) {
        if (pluginManager != null) {
            if (pluginManager.isContainer(PLUGIN_PKG_NAME)) {
                invoke("pauseAllDownload", new Class[]{Context.class}, new Object[]{context});
            }
        }
    }

    Runnable pluginLoadTask =
            new Runnable() {
                @Override
                public void run() {
                    try {
                        if (pluginManager.isContainer(PLUGIN_PKG_NAME)) {
                            invoke("updateGameActivity", new Class[]{Activity.class}, new Object[]{gameActivity});
                        } else {
                            pluginManager.loadPlugin(PLUGIN_PKG_NAME, new AnzhiPluginLoadCallback(AnzhiUcenterInner.this), null);
                            invoke("setInvokeReceiver", new Class[]{Object.class}, new Object[]{AnzhiUcenterInner.this});
                            invoke("setDebugable", new Class[]{boolean.class}, new Object[]{debugEnabled ? true : localDebugEnabled});
                            invoke("initNotification", null, null);
                            invoke("setAppKey", new Class[]{String.class}, new Object[]{cpInfo.getAppKey()});
                            invoke("setAppSecret", new Class[]{String.class}, new Object[]{cpInfo.getSecret()});
                            invoke("setGameActivity", new Class[]{Activity.class}, new Object[]{gameActivity});
                        }
                        reloadLoginTask.run();

                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            };


    Runnable pluginInitTask =
            new Runnable() {
                @Override
                public void run() {
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = appContext.getPackageManager().getPackageArchiveInfo(pluginManager.getPluginPath(PLUGIN_PKG_NAME), PackageManager.GET_META_DATA);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                        pluginManager.delPluginFile(PLUGIN_PKG_NAME);
                        return;
                    }
                    if (Build.VERSION.SDK_INT > 8 && packageInfo != null && packageInfo.applicationInfo != null) {
                        Log.i(TAG, "current plugin ver: " + packageInfo.versionCode);
                        Bundle bundle = packageInfo.applicationInfo.metaData;
                        if (bundle != null) {
                            int i = bundle.getInt("support_ver");
                            Log.i(TAG, "current plugin support_ver: " + i);
                            if (i != 1) {
                                boolean ok = pluginManager.delPluginFile(PLUGIN_PKG_NAME);
                                Log.w(TAG, "当前游戏所用JAR包兼容版本号与插件不统一!! delOk= " + ok);
                                throw new RuntimeException("Err7:current sdk ver is error!!");
                            }
                        }
                    }
                    invoke("setAppKey", new Class[]{String.class}, new Object[]{cpInfo.getAppKey()});
                    invoke("setAppSecret", new Class[]{String.class}, new Object[]{cpInfo.getSecret()});
                    invoke("pluginInit", null, null);

                    new PluginMd5CheckThread(AnzhiUcenterInner.this).start(); // MD5校验

                    Intent it = new Intent(appContext, PushService.class);
                    it.putExtra("EXTRA_RESET", true);
                    appContext.startService(it);

                    new ExceptionLogUploadThread(AnzhiUcenterInner.this).start();
                    new CheckUpdateThread(AnzhiUcenterInner.this, gameActivity.getApplicationContext()).start();

                    gameCallBack.callBack(3, null);
                }
            };

    Runnable addPopTask = new AddPopTask(this);

    Runnable showPopTask = new ShowPopTask(this);

    Runnable hidePopTask = new HidePopTask(this);

    Runnable removePopTask = new RemovePopTask(this);

    Runnable loginSwitchTask = new LoginSwitchTask(this);

    Runnable reloadLoginTask = new ReloadLoginTask(this);

    final int checkPluginUpdate() {
        try {
            PackageManager pm = appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(pluginManager.getPluginPath(PLUGIN_PKG_NAME), 0);
            int pluginVer = -1;
            String md5 = null;
            if (info != null) {
                pluginVer = info.versionCode;
                md5 = MD5.encodeToString(new File(pluginManager.getPluginPath(PLUGIN_PKG_NAME)));
                Log.i(TAG, "local plugin version code=" + pluginVer + ", md5=" + md5);
            }
            PluginUpdateChecker checker = new PluginUpdateChecker(appContext, 4000, PLUGIN_PKG_NAME, pluginVer, md5);
            Integer rt = checker.check();
            Log.i(TAG, "check plugin update : " + rt);
            if (rt == null) {
                return 1;
            }
            if (rt == 0 && checker.updateInfo != null && checker.updateInfo.forced) {// 有更新但是需要强制
                if (gameActivity != null && !gameActivity.isFinishing()) {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast toast = Toast.makeText(gameActivity, "由于版本太旧，请先更新!", Toast.LENGTH_LONG);
                            toast.show();
                        }
                    });
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                Activity activity = (Activity) invoke("getActivity", null, null);
                if (activity != null) {
                    activity.finish();
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("killSelf", true);
                gameCallBack.callBack(4, jsonObject.toString());
            }
            return rt;
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return 1;
    }

    public Object invoke(String name, Class[] types, Object[] args) {
        try {
            Method method = findPluginMethod(pluginManager.getPluginLoaderClass(PLUGIN_PKG_NAME), name, types);
            if (method != null) {
                method.setAccessible(true);
                return method.invoke(pluginManager.getPluginInstance(PLUGIN_PKG_NAME), args);
            }

            Log.e(TAG, "***************** invoke plugin error ******************");
            Log.e(TAG, "invoke plugin method: " + name + " is not found!");
            Log.e(TAG, "********************************************************");


        } catch (Exception e) {
            Log.e(TAG, "", e);
        }

        return null;
    }

    private Method findPluginMethod(Class clazz, String name, Class[] types) {
        if (clazz == null) {
            return null;
        }
        Method method = null;
        try {
            method = clazz.getDeclaredMethod(name, types);
        } catch (Exception e) {
            try {
                method = clazz.getMethod(name, types);
            } catch (Exception e2) {
                if (clazz.getSuperclass() == null) {
                    return null;
                } else {
                    method = findPluginMethod(clazz.getSuperclass(), name, types);
                    if (method != null) {
                        return method;
                    }
                }
            }
        }
        return method;
    }

}
