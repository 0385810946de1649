/*
 * Reacts to package installs and removals, connectivity changes and a notification-delete action,
 * passing each one to AnzhiSDK on a new thread per broadcast. Connectivity handling keeps the last
 * known state in the static sConnected and sConnectingType, guarded by the class lock. As a
 * result, only real transitions pause or resume downloads and start PushService.
 */
package com.priravan.sdk.middle.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.sdk.middle.util.LogUtils;

public class AnzhiReceiver extends BroadcastReceiver {
	private String sPrePackageAddAction = "";
	private String sPrePackageRemoveAction = "";
	/**
	 * Null until the first connectivity broadcast, so that first broadcast always acts.
	 */
	static Boolean sConnected;
	/**
	 * -2 matches neither a real network type nor the -1 used for no network, so the first
	 * connected type always counts as a change.
	 */
	public static int sConnectingType = -2;

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// onReceive returns at once, and any exception in this work is logged.
		new Thread() {
			public void run() {
				try {
					String action = intent.getAction();
					Log.i("Anzhi_sdk_lib", "Receive action: " + action);
					//监听程序安装Or升级
					if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
						String pkgName = getPackageName(intent.getDataString());
						boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
						// Only fresh installs are reported here. For an upgrade, the REMOVED
						// branch reports both the removal and the re-add.
						if(!isReplace)
							AnzhiSDK.getInstance().onPackageAdded(context, pkgName, isReplace);

					} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) { //监听程序卸载Or升级
						String pkgName = getPackageName(intent.getDataString());
						boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
						AnzhiSDK.getInstance().onPackageRemove(context, pkgName, isReplace);
						if (isReplace) {
							AnzhiSDK.getInstance().onPackageAdded(context, pkgName, isReplace);
						}

					} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { //监听网络状况的改变
						// The class lock serialises the per-broadcast threads, which share the
						// static state.
						synchronized (AnzhiReceiver.class) {
							ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
							NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
							boolean connected = netInfo != null && netInfo.isConnected();
							int connectingType = netInfo != null ? netInfo.getType() : -1;
							Log.w("Anzhi_sdk_lib", "Current network changed netType=" + connectingType);
							// Example: Wi-Fi drops to no network, so downloads pause once. Mobile
							// data then connects with a new type, so downloads stay paused and
							// PushService starts. Wi-Fi returns with another type change, so
							// downloads resume.
							if (!connected && (sConnected == null || sConnected == true)) { //没有网络了
								sConnected = false;
								AnzhiSDK.getInstance().pauseAllDownload(context);
							} else if (connected && (sConnected == null || sConnected == false
									|| sConnectingType != connectingType)) { //恢复连接或类型改变
								sConnected = true;
								sConnectingType = connectingType;
								if (connectingType == ConnectivityManager.TYPE_WIFI) {
									AnzhiSDK.getInstance().resumeAllDownload(context);
								} else {
									AnzhiSDK.getInstance().pauseAllDownload(context);
								}
								Intent netServiceIntent = new Intent(context, PushService.class);
								context.startService(netServiceIntent);
							}
						}
					} else if ("com.usercenter.sdk.action.DELETE_SINGLE_INTENT_CLICK".equals(action)) {
						//点击滑动删除
						LogUtils.e("com.usercenter.sdk.action.DELETE_SINGLE_INTENT_CLICK");
						// -1 is passed on when the extra is missing.
						int notificationId = intent.getIntExtra("notification_id", -1);
						AnzhiSDK.getInstance().cancelNotiId(notificationId);
					}
				} catch (Exception e) {
					LogUtils.e(e);
				}
			};
		}.start();

	}

	/**
	 * Returns the text after "package:", so "package:com.example.app" gives "com.example.app".
	 * Input without the prefix gives null. A null or empty input is returned unchanged, and so is
	 * a string that ends right after the prefix.
	 */
	private String getPackageName(String dataString) throws Exception {
		String pkgName = dataString;
		if (!TextUtils.isEmpty(dataString)) {
			String flag = "package:";
			int flagLen = flag.length();
			int index = dataString.indexOf(flag);
			if (index != -1) {
				index += flagLen;
				if (index >= flagLen && index < dataString.length()) {
					pkgName = dataString.substring(index);
				}
			} else {
				pkgName = null;
			}
		}
		return pkgName;
	}

}
