// Stand-in for the UnionPay payment SDK's entry point: starts the (stand-in) pay activity for a
// result; the answer reaches the caller's onActivityResult with the extra "pay_result".
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {

	public static final int REQUEST_CODE = 10;

	/** Returns 0 when the pay activity was started, -1 without an activity or order. */
	public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
			String orderInfo, String mode) {
		if (activity == null || payActivity == null || orderInfo == null) {
			return -1;
		}
		Intent intent = new Intent(activity, payActivity);
		intent.putExtra("tn", orderInfo);
		intent.putExtra("mode", mode);
		intent.putExtra("spId", spId);
		intent.putExtra("sysProvider", sysProvider);
		activity.startActivityForResult(intent, REQUEST_CODE);
		return 0;
	}
}
