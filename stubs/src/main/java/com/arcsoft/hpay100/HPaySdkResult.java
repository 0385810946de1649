// Stand-in for the HPay payment SDK's result: status 1 paid, 2 failed (query true: still being
// confirmed), 3 canceled.
package com.arcsoft.hpay100;

public class HPaySdkResult {

	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 2;
	public static final int PAY_CANCEL = 3;

	private final int mPayStatus;
	private final boolean mQuery;
	private final String mFailedMsg;

	public HPaySdkResult(int payStatus, boolean query, String failedMsg) {
		mPayStatus = payStatus;
		mQuery = query;
		mFailedMsg = failedMsg;
	}

	public int getPayStatus() {
		return mPayStatus;
	}

	public boolean getQuery() {
		return mQuery;
	}

	public String getFailedMsg() {
		return mFailedMsg;
	}
}
