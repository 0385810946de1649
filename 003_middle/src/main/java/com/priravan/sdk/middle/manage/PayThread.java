/*
 * Runs a blocking Alipay call meant for a worker thread, then passes the result string, whatever
 * it is, to the plugin's payResult together with the original pay type.
 */
package com.priravan.sdk.middle.manage;

import com.alipay.sdk.app.PayTask;

/**
 * Alipay payment for AgencyActivity.pay. PayTask.pay waits until the Alipay flow ends, so it runs
 * on its own thread; the raw result string goes back to the plugin as payResult with the same
 * pay type.
 */
class PayThread implements Runnable {
    private final PayTask payTask;
    private final String payData;
    private final int payType;

    PayThread(AgencyActivity activity, PayTask payTask, String payData, int payType) {
        this.payTask = payTask;
        this.payData = payData;
        this.payType = payType;
    }

    @Override
    public void run() {
        String result = payTask.pay(payData, true);
        // payType is boxed into the Object array to match the int.class entry in the signature.
        AnzhiSDK.getInstance().invoke("payResult", new Class[]{int.class, String.class},
                new Object[]{payType, result});
    }
}
