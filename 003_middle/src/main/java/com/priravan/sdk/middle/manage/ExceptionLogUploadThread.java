/*
 * Uploads the crash log held by the SDK's exception handler and deletes its file once the server
 * answers 200. It only works when the default uncaught-exception handler is an
 * AnzhiSDKExceptionHandler. Small logs go up on any network, while larger ones are sent only on
 * Wi-Fi.
 */
package com.priravan.sdk.middle.manage;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;

import com.priravan.sdk.middle.net.Connectivity;
import com.priravan.sdk.middle.protocol.ExceptionProtocol;

class ExceptionLogUploadThread extends Thread {

    final AnzhiUcenterInner inner;

    ExceptionLogUploadThread(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Returns without uploading when another handler is installed, since both the log text and
        // its file path come from this handler.
        if (!(handler instanceof AnzhiSDKExceptionHandler)) {
            return;
        }
        String exceptionLog = ((AnzhiSDKExceptionHandler) handler).getExceptionLog();
        if (StringUtils.isEmpty(exceptionLog)) {
            return;
        }
        int ret = 0;
        // 4 << 10 is 4096 characters, so a 5000-character log takes the Wi-Fi-only branch.
        if (exceptionLog.length() <= (4 << 10)) {
            ExceptionProtocol uploader = new ExceptionProtocol(inner.mApplicationContext, exceptionLog);
            ret = uploader.request();
        } else {
            // 日志较大时只在WIFI下上传
            Connectivity connectivity = Connectivity.getInstance(inner.mApplicationContext);
            boolean wifi = false;
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            // Wi-Fi counts only if the active network is Wi-Fi and connected, and the shared
            // wifiManager exists and reports Wi-Fi enabled.
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && networkInfo.isConnected() && Connectivity.wifiManager != null && Connectivity.wifiManager.isWifiEnabled()) {
                wifi = true;
            }
            if (wifi) {
                ret = new ExceptionProtocol(inner.mApplicationContext, exceptionLog).request();
            }
        }

        // ret stays 0 when the large-log upload is skipped, and any code other than 200 keeps the
        // file on disk.
        if (ret == 200) {
            String logFilePath = ((AnzhiSDKExceptionHandler) handler).getExceptionPath();
            File file = new File(logFilePath);
            file.delete();
        }
    }
}
