// Stand-in for the HPay payment SDK's result callback.
package com.arcsoft.hpay100;

public interface HPaySdkCallback {

	void payResult(HPaySdkResult result);
}
