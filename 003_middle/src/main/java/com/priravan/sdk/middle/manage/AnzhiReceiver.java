package com.priravan.sdk.middle.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AnzhiReceiver extends BroadcastReceiver {

	private String pendingPackageName = "";
	private String pendingDataString = "";
	/**
	 * Starts at -2, which no network type or the -1 "no network" value matches.
	 */
	public static int sConnectingType = -2;
	/**
	 * null means no connectivity change has been handled yet.
	 */
	static Boolean reconnecting;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// All handling runs on a separate thread.
		new ReceiveThread(AnzhiReceiver.this,intent,context).start();
	}
}
