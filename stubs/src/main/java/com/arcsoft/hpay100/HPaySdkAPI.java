// Stand-in for the HPay payment SDK. It takes no money: startHPaySdk answers the callback, on the
// main thread, with status 3 (canceled), or 2 (failed) when initHPaySdk was not called or the
// price is not positive, unless a test has set the next answer with setNextResult.
package com.arcsoft.hpay100;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.priravan.stubs.NextResult;

public class HPaySdkAPI {

	private static boolean sLogDebug;

	private static String sMerId;

	private static final NextResult<HPaySdkResult> sNextResult = new NextResult<HPaySdkResult>(new HPaySdkResult(HPaySdkResult.PAY_CANCEL, false, null));

	public static void setNextResult(HPaySdkResult result) {
		sNextResult.set(result);
	}

	public static void setLogDebug(boolean debug) {
		sLogDebug = debug;
	}

	public static void initHPaySdk(Context context, String merId, String appId, String channelId,
			String orientation, String cpName, String servicePhone) {
		sMerId = merId;
		if (sLogDebug) {
			Log.d("HPaySdkAPI", "init merId=" + merId + " appId=" + appId + " channelId=" + channelId);
		}
	}

	public static void startHPaySdk(Activity activity, int codeType, String orderId, String payId, int price,
			String payName, final HPaySdkCallback callback) {
		final HPaySdkResult result;
		if (sMerId == null || sMerId.length() == 0) {
			result = new HPaySdkResult(HPaySdkResult.PAY_FAILED, false, "HPay not initialised");
		} else if (price <= 0) {
			result = new HPaySdkResult(HPaySdkResult.PAY_FAILED, false, "invalid price");
		} else {
			result = sNextResult.take();
		}
		if (sLogDebug) {
			Log.d("HPaySdkAPI", "pay order=" + orderId + " payId=" + payId + " price=" + price + " -> " + result.getPayStatus());
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.payResult(result);
			}
		});
	}
}
