package com.priravan.sdk.middle.manage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.util.MD5;

import java.io.File;

import unnamed.PluginInvalidReporter;
import unnamed.PluginMd5Checker;

class PluginMd5CheckThread extends Thread {

    final AnzhiUcenterInner inner;

    PluginMd5CheckThread(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        try {
            PackageManager pm = inner.appContext.getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(inner.pluginManager.getPluginPath(AnzhiUcenterInner.PLUGIN_PKG_NAME), 0);
            int pluginVer = 0;
            String md5 = null;
            if (info != null) {
                pluginVer = info.versionCode;
                md5 = MD5.encodeToString(new File(inner.pluginManager.getPluginPath(AnzhiUcenterInner.PLUGIN_PKG_NAME)));
                Log.i(AnzhiUcenterInner.TAG, "local plugin version code=" + pluginVer + ", md5=" + md5);
            }
            if (md5 == null) {
                return;
            }
            PluginMd5Checker pluginMd5Checker = new PluginMd5Checker(inner.appContext, 4000, pluginVer, md5, System.currentTimeMillis() + "");
            int resCode = pluginMd5Checker.check();
            Boolean vilide = (Boolean) pluginMd5Checker.getValidity();
            if (resCode == 200 && vilide != null && !vilide) {
                inner.pluginInvalid = true;
                Log.e(AnzhiUcenterInner.TAG, "Plugin md5 is invalid!!, MD5=" + md5);
                PluginInvalidReporter reporter = new PluginInvalidReporter(inner.appContext, 4000, pluginVer, md5, 0, null, -2);
                reporter.report();

                AnzhiSDKExceptionHandler exceptionHandler = new AnzhiSDKExceptionHandler(inner.appContext);
                exceptionHandler.handleException(new Exception("Plugin md5 is invalid!!! md5=" + md5 + "\n"), false);
                PluginManager.getInstance(inner.appContext).delPluginFile(AnzhiUcenterInner.PLUGIN_PKG_NAME);
            }

        } catch (Exception e) {
            Log.e(AnzhiUcenterInner.TAG, "", e);
        }
    }
}
