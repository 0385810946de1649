/*
 * pay returns nothing, so any payment result has to reach the plugin by some other route.
 */
package com.priravan.sdk.middle.manage;

/**
 * Handed to the plugin with setPaymentCallBack before a held payment goes to it (toPay): the
 * plugin calls pay to start the payment and closePayView when its pay view is to close.
 */
public interface PaymentCallBack {

    void pay(String payData, String payKey);

    void closePayView();
}
