/*
 * Forwards every broadcast it receives, with its context and intent, to the plugin method
 * startBroadcast through the SDK singleton's invoke-by-name.
 */
package com.priravan.sdk.middle.manage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <br><b>功能：</b>广播接收器<br>
 * <b>用法：</b><br>
 * <br>
 */
public class CommReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AnzhiSDK.getInstance().invoke("startBroadcast", new Class[]{
                Context.class, Intent.class}, new Object[]{context, intent});
    }
}
