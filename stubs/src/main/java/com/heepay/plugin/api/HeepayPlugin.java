// Stand-in for the Heepay payment SDK. It takes no money: pay answers the calling activity's
// onActivityResult with respCode "-1" (not paid) unless a test has set the next respCode with
// setNextResult ("01" paid, "00" in progress, "-1" not paid).
package com.heepay.plugin.api;

import android.app.Activity;

import com.priravan.stubs.ActivityResults;
import com.priravan.stubs.NextResult;

public class HeepayPlugin {

	public static final int REQUEST_CODE = 0x7704;

	private static final NextResult<String> sNextResult = new NextResult<String>("-1");

	public static void setNextResult(String respCode) {
		sNextResult.set(respCode);
	}

	public static void pay(Activity activity, String payParam) {
		String respCode = payParam == null || payParam.length() == 0 ? "-1" : sNextResult.take();
		ActivityResults.postRespCode(activity, REQUEST_CODE, respCode, "01");
	}
}
