// Shared by the payment SDK stand-ins (ipaynow, QQ pay, Heepay): hands a payment result to the
// activity that asked for it through its onActivityResult, as those SDKs do, on the main thread.
package com.priravan.stubs;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;

public final class ActivityResults {

	private ActivityResults() {
	}

	public static void post(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
		if (activity == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, requestCode, resultCode, data);
				} catch (Exception e) {
					Log.e("ActivityResults", "onActivityResult failed", e);
				}
			}
		});
	}

	/** Answers as the ipaynow and Heepay SDKs do: extras respCode and respMsg. */
	public static void postRespCode(Activity activity, int requestCode, String respCode, String paidCode) {
		Intent data = new Intent();
		data.putExtra("respCode", respCode);
		data.putExtra("respMsg", paidCode.equals(respCode) ? "paid" : "not paid");
		post(activity, requestCode, Activity.RESULT_OK, data);
	}
}
