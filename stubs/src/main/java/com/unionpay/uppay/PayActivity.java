// Stand-in for the UnionPay payment activity. It takes no money: it finishes at once with the
// result extra "pay_result" = "cancel" unless a test has set the next answer with setNextResult
// ("success", "fail" or "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

	private static String sNextResult;

	public static synchronized void setNextResult(String result) {
		sNextResult = result;
	}

	private static synchronized String takeResult() {
		String result = sNextResult != null ? sNextResult : "cancel";
		sNextResult = null;
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getStringExtra("tn") == null ? "fail" : takeResult());
		setResult(RESULT_OK, data);
		finish();
	}
}
