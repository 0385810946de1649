// Stand-in for the ipaynow payment SDK (static API). It takes no money: pay answers the calling
// activity's onActivityResult with respCode "02" (canceled) unless a test has set the next respCode
// with setNextResult ("00" paid, "01" failed, "02" canceled).
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.content.Intent;

import com.priravan.stubs.ActivityResults;

public class IpaynowPlugin {

	public static final int REQUEST_CODE = 0x7702;

	private static String sNextResult;

	private static boolean sShowConfirmDialog;

	public static synchronized void setNextResult(String respCode) {
		sNextResult = respCode;
	}

	private static synchronized String takeResult() {
		String result = sNextResult != null ? sNextResult : "02";
		sNextResult = null;
		return result;
	}

	public static void setShowConfirmDialog(boolean show) {
		sShowConfirmDialog = show;
	}

	public static void pay(Activity activity, String payData) {
		String respCode = payData == null || payData.length() == 0 ? "01" : takeResult();
		Intent data = new Intent();
		data.putExtra("respCode", respCode);
		data.putExtra("respMsg", "00".equals(respCode) ? "paid" : "not paid");
		ActivityResults.post(activity, REQUEST_CODE, Activity.RESULT_OK, data);
	}
}
