/*
 * Verifies the installed plugin file with the server in the background. It reads the archive's
 * version code, hashes the file with MD5, and sends both with the SDK version code and the current
 * time. If the server answers 200 with a false result, it sets inner.isPluginInValid, reports
 * state -2, records the event through a new AnzhiSDKExceptionHandler and deletes the plugin file.
 */
package com.priravan.sdk.middle.manage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.sdk.middle.util.SysUtils;

import java.io.File;

import com.priravan.sdk.middle.protocol.CheckValidProtocol;
import com.priravan.sdk.middle.protocol.SubmitPluginCheckStateProtocol;

class PluginMd5CheckThread extends Thread {

    final AnzhiUcenterInner inner;

    PluginMd5CheckThread(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        try {
            PackageManager pm = inner.mApplicationContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(inner.mPluginMgr.getPluginPath(AnzhiUcenterInner.PLUGIN_PKG_NAME), 0);
            int pluginVer = 0;
            String md5 = null;
            // If the archive cannot be parsed, md5 stays null and the thread returns without
            // contacting the server.
            if (info != null) {
                pluginVer = info.versionCode;
                md5 = MD5.encodeToString(new File(inner.mPluginMgr.getPluginPath(AnzhiUcenterInner.PLUGIN_PKG_NAME)));
                Log.i(AnzhiUcenterInner.TAG, "local plugin version code=" + pluginVer + ", md5=" + md5);
            }
            if (md5 == null) {
                return;
            }
            CheckValidProtocol pluginMd5Checker = new CheckValidProtocol(inner.mApplicationContext, SysUtils.VERSIONCODE, pluginVer, md5, System.currentTimeMillis() + "");
            int resCode = pluginMd5Checker.request();
            Boolean valid = pluginMd5Checker.getData();
            // A null result or a non-200 code leaves the plugin untouched; only an explicit false
            // in a 200 response counts as invalid.
            if (resCode == 200 && valid != null && !valid) {
                inner.isPluginInValid = true;
                Log.e(AnzhiUcenterInner.TAG, "Plugin md5 is invalid!!, MD5=" + md5);
                SubmitPluginCheckStateProtocol reporter = new SubmitPluginCheckStateProtocol(inner.mApplicationContext, SysUtils.VERSIONCODE, pluginVer, md5, 0, null, -2);
                reporter.request();

                AnzhiSDKExceptionHandler exceptionHandler = new AnzhiSDKExceptionHandler(inner.mApplicationContext);
                // The exception is handed to the handler rather than thrown, so execution
                // continues to the delete step.
                exceptionHandler.handleException(new Exception("Plugin md5 is invalid!!! md5=" + md5 + "\n"), false);
                // Deletion goes through the PluginManager singleton rather than inner.mPluginMgr.
                PluginManager.getInstance(inner.mApplicationContext).delPluginFile(AnzhiUcenterInner.PLUGIN_PKG_NAME);
            }

        } catch (Exception e) {
            // Any exception from parsing, hashing or the requests is logged and ends the check.
            Log.e(AnzhiUcenterInner.TAG, "", e);
        }
    }
}
