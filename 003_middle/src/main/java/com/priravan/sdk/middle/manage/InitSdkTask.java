/*
 * Performs SDK initialization for inner. It may turn on logging from a marker file on external
 * storage, then loads the user-center plugin and wires it to inner through invoke calls. A plugin
 * whose support_ver differs from SysUtils.SUPPORT_VER is rejected. It then starts the MD5 check,
 * the push service, the crash-log upload and the update check, reports code 3 to the game callback
 * and runs the supplied runnable. The invoke calls act on the loaded plugin, so loadPlugin has to
 * come before them.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.sdk.middle.util.SysUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class InitSdkTask implements Runnable {
    final AnzhiUcenterInner inner;
    private final Activity activity;
    private final GameCallBack callBack;
    private final Runnable runnable;

    InitSdkTask(AnzhiUcenterInner inner, Activity activity, GameCallBack callBack, Runnable runnable) {
        this.inner = inner;
        this.activity = activity;
        this.callBack = callBack;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { // 检查sdcard
            File dir_f = Environment.getExternalStorageDirectory();
            dir_f = new File(dir_f.getAbsolutePath() + "/usercenter/.l");

            // Logging turns on only when the MD5 of the file's first line equals the fixed digest;
            // any read error is swallowed and isLogOn keeps its previous value.
            if (dir_f.exists()) { // 检查SDK debug文件
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dir_f)));
                    try {
                        if ("fbaa7aefbd0c45db405e29feab4adc1b".equals(MD5.encodeToString(br.readLine()))) {
                            inner.isLogOn = true;
                        }
                    } finally {
                        br.close();
                    }
                    LogUtils.setDebugable(inner.isLogOn);
                } catch (Exception e) {
                }
            }
        }

        inner.mPluginMgr.loadPlugin(AnzhiUcenterInner.PLUGIN_PKG_NAME, new AnzhiPluginLoadCallback(inner), null);
        inner.invoke("setInvokeReceiver", new Class[]{Object.class}, new Object[]{inner});
        // Plugin debug output is on when the static isDebugable flag is set; otherwise it follows
        // isLogOn from the marker file.
        inner.invoke("setDebugable", new Class[]{boolean.class}, new Object[]{AnzhiUcenterInner.isDebugable ? true : inner.isLogOn});
        inner.invoke("initNotification", null, null);

        PackageInfo packageInfo = null;
        try {
            // Reads the plugin archive's metadata for the compatibility check; if this throws, the
            // plugin file is deleted and init stops without calling the callback or the runnable.
            packageInfo = inner.mApplicationContext.getPackageManager().getPackageArchiveInfo(inner.mPluginMgr.getPluginPath(AnzhiUcenterInner.PLUGIN_PKG_NAME), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Log.e(AnzhiUcenterInner.TAG, "", e);
            inner.mPluginMgr.delPluginFile(AnzhiUcenterInner.PLUGIN_PKG_NAME);
            return;
        }
        // The check runs only above API level 8 and when metadata exists; a missing support_ver
        // key reads as 0 through Bundle.getInt.
        if (Build.VERSION.SDK_INT > 8 && packageInfo != null && packageInfo.applicationInfo != null) {
            Log.i(AnzhiUcenterInner.TAG, "current plugin ver: " + packageInfo.versionCode);
            Bundle bundle = packageInfo.applicationInfo.metaData;
            if (bundle != null) {
                int supportVer = bundle.getInt("support_ver");
                Log.i(AnzhiUcenterInner.TAG, "current plugin support_ver: " + supportVer);
                // A mismatch deletes the plugin file and throws, so nothing after this point runs
                // and the game callback is never called.
                if (supportVer != SysUtils.SUPPORT_VER) {
                    boolean ok = inner.mPluginMgr.delPluginFile(AnzhiUcenterInner.PLUGIN_PKG_NAME);
                    Log.w(AnzhiUcenterInner.TAG, "当前游戏所用JAR包兼容版本号与插件不统一!! delOk= " + ok);
                    throw new RuntimeException("Err7:current sdk ver is error!!");
                }
            }
        }
        inner.invoke("setAppKey", new Class[]{String.class}, new Object[]{inner.mCpInfo.getAppKey()});
        inner.invoke("setAppSecret", new Class[]{String.class}, new Object[]{inner.mCpInfo.getSecret()});

        inner.invoke("pluginInit", null, null);

        // The MD5 check runs in parallel and may delete the plugin file after init has already
        // reported code 3.
        new PluginMd5CheckThread(inner).start(); // MD5校验

        Intent it = new Intent(inner.mApplicationContext, PushService.class);
        it.putExtra("EXTRA_RESET", true);
        inner.mApplicationContext.startService(it);

        new ExceptionLogUploadThread(inner).start();
        new CheckUpdateThread(inner, activity.getApplicationContext()).start();

        // Code 3 is reported before the supplied runnable runs, both on whatever thread executes
        // this task.
        callBack.callBack(3, null);
        runnable.run();
    }
}
