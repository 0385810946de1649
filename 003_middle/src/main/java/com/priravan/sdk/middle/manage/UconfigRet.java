package com.priravan.sdk.middle.manage;

/**
 * The configuration of a payment held back until init has finished (AnzhiSDK.uconfig); it is
 * handed to the plugin's toPay as it is, and the SDK reads nothing from it.
 */
public class UconfigRet {
}
