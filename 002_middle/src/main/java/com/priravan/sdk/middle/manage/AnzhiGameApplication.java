/*
 * Sets up crash handling when the application starts. The CrashHandler from the Heepay plugin
 * library is always initialised, and AnzhiSDKExceptionHandler becomes the default
 * uncaught-exception handler unless the meta-data flag ANZHI_DEBUG is true.
 */
package com.priravan.sdk.middle.manage;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.heepay.plugin.exception.CrashHandler;

public class AnzhiGameApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(this);
		try {
			boolean isDebug = false;
			PackageInfo pkg = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = pkg.applicationInfo.metaData;
			if (bundle != null) {
				isDebug = bundle.getBoolean("ANZHI_DEBUG");
				if (isDebug) {
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread.setDefaultUncaughtExceptionHandler(new AnzhiSDKExceptionHandler(this));
	}
}
