/*
 * Handles package and connectivity broadcasts on a worker thread. Package intents have their
 * "package:" prefix stripped and are routed to AnzhiSDK; removals also go to the loaded plugin,
 * and a replacing install is reported as an add from the remove branch. Network changes update
 * AnzhiReceiver's static sConnected and sConnectingType, then resume or pause downloads and start
 * PushService. Any exception is logged and swallowed.
 */
package com.priravan.sdk.middle.manage;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.priravan.sdk.middle.util.LogUtils;

class ReceiveThread extends Thread {
	final AnzhiReceiver receiver;
	private final Intent intent;
	private final Context context;

	ReceiveThread(AnzhiReceiver anzhiReceiver, final Intent intent, final Context context) {
		this.receiver = anzhiReceiver;
		this.intent = intent;
		this.context = context;
	}

	public void run() {
		try {
			String action = intent.getAction();
			Log.i("Anzhi_sdk_lib", "Receive action: " + action);
			if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
				String packageName = intent.getDataString();
				if (!TextUtils.isEmpty(packageName)) {
					final String prefix = "package:";
					final int prefixLength = prefix.length();
					// For data "package:com.example.app" the prefix is at 0, so startIndex is 8
					// and the name becomes "com.example.app". Data holding only "package:" fails
					// the length check and is kept whole, while data without the prefix becomes
					// null.
					final int index = packageName.indexOf(prefix);
					if (index != -1) {
						final int startIndex = index + prefixLength;
						if (startIndex >= prefixLength && startIndex < packageName.length()) {
							packageName = packageName.substring(startIndex);
						}
					} else {
						packageName = null;
					}
				}
				final boolean doesReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				// Adds that replace an existing app are skipped here, because the REMOVED
				// broadcast with EXTRA_REPLACING set reports them as adds instead.
				if (!doesReplace) {
					AnzhiSDK.getInstance().onPackageAdded(context, packageName, doesReplace);
				}
			} else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
				String packageName = intent.getDataString();
				if (!TextUtils.isEmpty(packageName)) {
					final String prefix = "package:";
					final int prefixLength = prefix.length();
					final int index = packageName.indexOf(prefix);
					if (index != -1) {
						final int startIndex = index + prefixLength;
						if (startIndex >= prefixLength && startIndex < packageName.length()) {
							packageName = packageName.substring(startIndex);
						}
					} else {
						packageName = null;
					}
				}
				final boolean doesReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
				AnzhiSDK ucenter = AnzhiSDK.getInstance();
				// The removal reaches the plugin's onPackageRemove only when the plugin manager
				// exists and contains the plugin package.
				if (ucenter.mPluginMgr != null && ucenter.mPluginMgr.isContainer(AnzhiUcenterInner.PLUGIN_PKG_NAME)) {
					ucenter.invoke("onPackageRemove", new Class[] { Context.class, String.class, boolean.class },
							new Object[] { context, packageName, doesReplace });
				}
				if (doesReplace) {
					AnzhiSDK.getInstance().onPackageAdded(context, packageName, doesReplace);
				}
			} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				final ConnectivityManager connManager = (ConnectivityManager) context
						.getSystemService(Context.CONNECTIVITY_SERVICE);
				final NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
				final boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
				final int netType = activeNetwork != null ? activeNetwork.getType() : -1;
				Log.w("Anzhi_sdk_lib", "Current network changed netType=" + netType);
				// The first disconnect, or a disconnect while connected, pauses downloads and
				// clears sConnected, so later disconnects do nothing more.
				if ((AnzhiReceiver.sConnected == null || AnzhiReceiver.sConnected) && !isConnected) {
					AnzhiReceiver.sConnected = false;
					AnzhiSDK.getInstance().pauseAllDownload(context);
					return;
				}
				// Still connected on the same network type means nothing changed, so state and
				// downloads are left as they are.
				if ((AnzhiReceiver.sConnected != null && AnzhiReceiver.sConnected) && AnzhiReceiver.sConnectingType == netType) {
					return;
				}
				if (!isConnected) {
					return;
				}
				// Recording the new type lets a later switch, such as Wi-Fi to mobile, get past
				// the check above and pause downloads.
				AnzhiReceiver.sConnected = true;
				AnzhiReceiver.sConnectingType = netType;
				// Downloads run only on Wi-Fi: they resume through the plugin when it is loaded,
				// and any other connected type pauses them.
				if (netType == ConnectivityManager.TYPE_WIFI) {
					AnzhiSDK ucenter = AnzhiSDK.getInstance();
					if (ucenter.mPluginMgr != null && ucenter.mPluginMgr.isContainer(AnzhiUcenterInner.PLUGIN_PKG_NAME)) {
						ucenter.invoke("resumeAllDownload", new Class[] { Context.class }, new Object[] { context });
					}
				} else {
					AnzhiSDK.getInstance().pauseAllDownload(context);
				}
				context.startService(new Intent(context, PushService.class));
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
	}
}
