// Stand-in for the UnionPay payment activity. It takes no money: it finishes at once with the
// result extra "pay_result" = "cancel" unless a test has set the next answer with setNextResult
// ("success", "fail" or "cancel").
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.priravan.stubs.NextResult;

public class PayActivity extends Activity {

	private static final NextResult<String> sNextResult = new NextResult<String>("cancel");

	public static void setNextResult(String result) {
		sNextResult.set(result);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", getIntent().getStringExtra("tn") == null ? "fail" : sNextResult.take());
		setResult(RESULT_OK, data);
		finish();
	}
}
