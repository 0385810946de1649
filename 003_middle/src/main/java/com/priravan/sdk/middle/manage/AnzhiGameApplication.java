package com.priravan.sdk.middle.manage;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class AnzhiGameApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			//通过标签判断是否为调试模式，调试模式下不设置异常处理器
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(),PackageManager.GET_META_DATA);
			Bundle metaData = info.applicationInfo.metaData;
			if(metaData != null){
				 // Only ANZHI_DEBUG=true returns early and keeps the default crash handling.
				 // Missing meta-data or a failed lookup installs AnzhiSDKExceptionHandler.
				 boolean isdebug = Boolean.valueOf(metaData.getBoolean("ANZHI_DEBUG"));
				 if(isdebug){
					 return;
				 }
			 }
		} catch (Exception e) {
			e.printStackTrace();
		}
		Thread.setDefaultUncaughtExceptionHandler(new AnzhiSDKExceptionHandler(AnzhiGameApplication.this));
	}

}
