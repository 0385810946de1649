/*
 * Runs on its own thread after SDK init and decides what the plugin should show first. It first
 * asks the plugin whether an update is recommended, and if so queues an update dialog. Otherwise
 * it falls back to the plugin-manager update code, which either requests another activity or shows
 * the notice before login.
 */
package com.priravan.sdk.middle.manage;

import android.content.Context;

import com.priravan.sdk.middle.net.Connectivity;

class CheckUpdateThread extends Thread {

    final AnzhiUcenterInner inner;

    private final Context context;

    CheckUpdateThread(AnzhiUcenterInner inner, Context context) {
        this.inner = inner;
        this.context = context;
    }

    @Override
    public void run() {
        // A true result means an update is recommended; null or false falls through to the
        // plugin-version check below.
        Boolean recommend = (Boolean) inner.invoke("checkUpdate", new Class[]{Context.class, Boolean.class},
                new Object[]{context, true});
        if (recommend != null && recommend) {
            inner.invoke("setReqOtherActivity", new Class[]{boolean.class},
                    new Object[]{true});
            // The second checkUpdate call, with false, is deferred into mDialogs and reads the
            // game activity's context, so mGameActivity must be set when the queued dialog runs.
            inner.mDialogs.push(new Runnable() {
                public void run() {
                    inner.invoke("checkUpdate", new Class[]{Context.class,
                                    Boolean.class},
                            new Object[]{inner.mGameActivity
                                    .getApplicationContext(), false});
                }
            });
            return;
        }

        int checkCode = inner.checkPluginUpdate();
        // Code 3, or code 2 while on mobile data, sets setReqOtherActivity; any other code, for
        // example 2 on Wi-Fi, shows the notice before login instead.
        if (checkCode == 3 ||
                (checkCode == 2
                        && Connectivity.getInstance(context).isMobileConnected())) {
            inner.invoke("setReqOtherActivity", new Class[]{boolean.class},
                    new Object[]{true});
        } else {
            inner.invoke("showNoticeBeforeLogin",
                    new Class[]{Context.class},
                    new Object[]{context});
        }
    }
}
