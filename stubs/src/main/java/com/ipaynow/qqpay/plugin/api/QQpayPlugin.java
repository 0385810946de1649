// Stand-in for the ipaynow QQ-pay SDK. It takes no money: pay dismisses the pay-loading dialog and
// answers the result activity's onActivityResult with respCode "02" (canceled) unless a test has
// set the next respCode with setNextResult ("00" paid, "01" failed, "02" canceled).
package com.ipaynow.qqpay.plugin.api;

import android.app.Activity;
import android.app.Dialog;

import com.priravan.stubs.ActivityResults;
import com.priravan.stubs.NextResult;

public class QQpayPlugin {

	public static final int REQUEST_CODE = 0x7703;

	private static QQpayPlugin sInstance;

	private static final NextResult<String> sNextResult = new NextResult<String>("02");

	private Activity mActivity;
	private Activity mResultActivity;
	private Dialog mPayLoading;

	public static synchronized QQpayPlugin getInstance() {
		if (sInstance == null) {
			sInstance = new QQpayPlugin();
		}
		return sInstance;
	}

	public static void setNextResult(String respCode) {
		sNextResult.set(respCode);
	}

	public QQpayPlugin init(Activity activity) {
		mActivity = activity;
		return this;
	}

	public QQpayPlugin setPayLoading(Dialog loading) {
		mPayLoading = loading;
		return this;
	}

	public QQpayPlugin setShowConfirmDialog(boolean show) {
		return this;
	}

	public QQpayPlugin setCallResultActivity(Activity activity) {
		mResultActivity = activity;
		return this;
	}

	public void pay(String payData) {
		String respCode = payData == null || payData.length() == 0 ? "01" : sNextResult.take();
		if (mPayLoading != null && mPayLoading.isShowing()) {
			mPayLoading.dismiss();
		}
		ActivityResults.postRespCode(mResultActivity != null ? mResultActivity : mActivity, REQUEST_CODE, respCode, "00");
	}
}
