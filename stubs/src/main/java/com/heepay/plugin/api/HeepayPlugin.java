// Stand-in for the Heepay payment SDK. It takes no money: pay answers the calling activity's
// onActivityResult with respCode "-1" (not paid) unless a test has set the next respCode with
// setNextResult ("01" paid, "00" in progress, "-1" not paid).
package com.heepay.plugin.api;

import android.app.Activity;

import com.priravan.stubs.ActivityResults;

public class HeepayPlugin {

	public static final int REQUEST_CODE = 0x7704;

	private static String sNextResult;

	public static synchronized void setNextResult(String respCode) {
		sNextResult = respCode;
	}

	private static synchronized String takeResult() {
		String result = sNextResult != null ? sNextResult : "-1";
		sNextResult = null;
		return result;
	}

	public static void pay(Activity activity, String payParam) {
		String respCode = payParam == null || payParam.length() == 0 ? "-1" : takeResult();
		ActivityResults.postRespCode(activity, REQUEST_CODE, respCode, "01");
	}
}
