// Stand-in for the ipaynow WeChat-pay SDK. It takes no money: pay shows the loading dialog, then
// answers the result activity's onActivityResult with respCode "02" (canceled) unless a test has
// set the next respCode with setNextResult ("00" paid, "01" failed, "02" canceled).
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.view.IpaynowLoading;
import com.priravan.stubs.ActivityResults;
import com.priravan.stubs.NextResult;

public class WechatPayPlugin {

	public static final int REQUEST_CODE = 0x7701;

	private static final NextResult<String> sNextResult = new NextResult<String>("02");

	private Activity mActivity;
	private Activity mResultActivity;
	private IpaynowLoading mLoading;

	public static void setNextResult(String respCode) {
		sNextResult.set(respCode);
	}

	public WechatPayPlugin init(Activity activity) {
		mActivity = activity;
		return this;
	}

	public WechatPayPlugin setCustomDialog(IpaynowLoading loading) {
		mLoading = loading;
		return this;
	}

	public WechatPayPlugin setCallResultActivity(Activity activity) {
		mResultActivity = activity;
		return this;
	}

	public WechatPayPlugin setShowConfirmDialog(boolean show) {
		return this;
	}

	public void pay(String payData) {
		if (mLoading != null) {
			mLoading.setLoadingMsg("WeChat pay");
			mLoading.show();
		}
		String respCode = payData == null || payData.length() == 0 ? "01" : sNextResult.take();
		if (mLoading != null && mLoading.isShowing()) {
			mLoading.dismiss();
		}
		ActivityResults.postRespCode(mResultActivity != null ? mResultActivity : mActivity, REQUEST_CODE, respCode, "00");
	}
}
