/*
 * Reports the result of a plugin download check on a background thread. It looks up the plugin APK
 * path from PluginManager and reads that archive's version code and file MD5. It then sends these
 * with the SDK version, the new plugin's expected version and MD5, and the state code in one
 * SubmitPluginCheckStateProtocol request.
 */
package com.priravan.sdk.middle.manage;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.sdk.middle.util.SysUtils;

import java.io.File;

import com.priravan.sdk.middle.protocol.SubmitPluginCheckStateProtocol;

class PluginDownStateThread extends Thread {
	final AgencyActivity activity;
	private final int newPluginVc;
	private final String newPluginMd5;
	private final int stateCode;

	PluginDownStateThread(final AgencyActivity agencyActivity, final int newPluginVc, final String newPluginMd5,
			final int stateCode) {
		this.activity = agencyActivity;
		this.newPluginVc = newPluginVc;
		this.newPluginMd5 = newPluginMd5;
		this.stateCode = stateCode;
	}

	/**
	 * 读取本地插件的版本号和md5，并提交插件下载状态
	 */
	public void run(){
        PackageManager pm = activity.getPackageManager();

        String apkFilePath = PluginManager.getInstance(activity.getApplicationContext()).getPluginPath(AgencyActivity.PLUGIN_PKG_NAME);
        PackageInfo info = pm.getPackageArchiveInfo(apkFilePath, 0);
        // When the archive cannot be parsed, for example when no file is at the path, the report
        // still goes out, with version -1 and a null MD5.
        int localVersion = -1;
        String md5 = null;
        if(info != null){
        	localVersion = info.versionCode;
        	md5 = MD5.encodeToString(new File(PluginManager.getInstance(activity.getApplicationContext()).getPluginPath(AgencyActivity.PLUGIN_PKG_NAME)));
        	Log.i("Anzhi_sdk_lib","local plugin version code=" + localVersion + ", md5=" + md5);
        }
        SubmitPluginCheckStateProtocol reporter = new SubmitPluginCheckStateProtocol(activity, SysUtils.VERSIONCODE,localVersion,md5,newPluginVc,newPluginMd5,stateCode);
        reporter.request();
	}
}
