package com.priravan.sdk.middle.manage;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ta.utdid2.android.utils.StringUtils;

import java.io.File;

import unnamed.ExceptionLogUploader;
import unnamed.NetworkHelper;

class ExceptionLogUploadThread extends Thread {

    final AnzhiUcenterInner inner;

    ExceptionLogUploadThread(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        if (!(handler instanceof AnzhiSDKExceptionHandler)) {
            return;
        }
        String exceptionLog = ((AnzhiSDKExceptionHandler) handler).getExceptionLog();
        if (StringUtils.isEmpty(exceptionLog)) {
            return;
        }
        int ret = 0;
        if (exceptionLog.length() <= (4 << 10)) {
            ExceptionLogUploader uploader = new ExceptionLogUploader(inner.appContext, exceptionLog);
            ret = uploader.upload();
        } else {
            // 日志较大时只在WIFI下上传
            NetworkHelper networkHelper = NetworkHelper.from(inner.appContext);
            boolean wifi = false;
            NetworkInfo networkInfo = networkHelper.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    && networkInfo.isConnected() && NetworkHelper.wifiManager != null && NetworkHelper.wifiManager.isWifiEnabled()) {
                wifi = true;
            }
            if (wifi) {
                ret = new ExceptionLogUploader(inner.appContext, exceptionLog).upload();
            }
        }

        if (ret == 200) {
            String logFilePath = ((AnzhiSDKExceptionHandler) handler).getLogFilePath();
            File file = new File(logFilePath);
            file.delete();
        }
    }
}
