package com.priravan.sdk.middle.manage;

/**
 * The order of a payment held back until init has finished (AnzhiSDK.pendingPayInfo); it is
 * handed to the plugin's toPay as it is, and the SDK reads nothing from it.
 */
public class PayInfo {
}
