// Stand-in for the Alipay payment SDK's PayTask. It takes no money: pay answers "not paid" (the
// user-cancel status 6001) unless a test has set the next answer with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;
import android.util.Log;

import com.priravan.stubs.NextResult;

public class PayTask {

	public static final String UNPAID = "resultStatus={6001};memo={payment canceled};result={}";

	private static final NextResult<String> sNextResult = new NextResult<String>(UNPAID);

	private final Activity mActivity;

	public PayTask(Activity activity) {
		mActivity = activity;
	}

	/** For tests: the result string the next pay returns (e.g. "resultStatus={9000};memo={};result={...}"). */
	public static void setNextResult(String result) {
		sNextResult.set(result);
	}

	/** Blocks the calling thread in the real SDK; returns the payment's result string. */
	public String pay(String orderInfo, boolean showLoading) {
		Log.i("PayTask", "pay from " + mActivity + ": " + orderInfo);
		// Returns at once with the queued answer and ignores showLoading. The doc comment says the
		// real SDK blocks the caller while the payment runs.
		return sNextResult.take();
	}
}
