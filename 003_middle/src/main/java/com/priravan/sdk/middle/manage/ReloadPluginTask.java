/*
 * Restores the user-center plugin when the plugin manager does not hold it. It repeats
 * InitSdkTask's marker-file log check, plugin load, invoke wiring, pluginInit and push-service
 * start. Unlike InitSdkTask it skips the support_ver check, the credential setup and the
 * background threads, and it reports nothing to the game.
 */
package com.priravan.sdk.middle.manage;

import android.content.Intent;
import android.os.Environment;

import com.priravan.sdk.middle.util.LogUtils;
import com.priravan.sdk.middle.util.MD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class ReloadPluginTask implements Runnable {
    final AnzhiUcenterInner inner;

    ReloadPluginTask(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){ // 检查sdcard
            File dir_f = Environment.getExternalStorageDirectory();
            dir_f = new File(dir_f.getAbsolutePath() + "/usercenter/.l");

            if (dir_f.exists()) { // 检查SDK debug文件
                try {
                    BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(dir_f)));
                    try {
                        // Same marker check as InitSdkTask: logging turns on only when the first
                        // line's MD5 matches the fixed digest, and read errors are ignored.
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

        // When isContainer returns true for the package, only the log check above runs.
        if(!inner.mPluginMgr.isContainer(AnzhiUcenterInner.PLUGIN_PKG_NAME)){
            inner.mPluginMgr.loadPlugin(AnzhiUcenterInner.PLUGIN_PKG_NAME, new AnzhiPluginLoadCallback(inner), null);
            inner.invoke("setInvokeReceiver", new Class[]{Object.class}, new Object[]{inner});
            inner.invoke("setDebugable", new Class[]{boolean.class}, new Object[]{AnzhiUcenterInner.isDebugable ? true : inner.isLogOn});
            inner.invoke("initNotification", null, null);
            inner.invoke("pluginInit", null, null);

            Intent it = new Intent(inner.mApplicationContext, PushService.class);
            // The push service is started again with EXTRA_RESET, as during init.
            it.putExtra("EXTRA_RESET", true);
            inner.mApplicationContext.startService(it);
        }
    }
}
