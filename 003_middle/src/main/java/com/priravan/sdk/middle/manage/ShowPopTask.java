/*
 * Asks the plugin, through inner.invoke, to run its showPop step on the current game activity.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;

class ShowPopTask implements Runnable {
    final AnzhiUcenterInner inner;

    ShowPopTask(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        // Skips the call when no game activity is set or it is finishing, and passes this task
        // itself as the Object argument.
        if (inner.mGameActivity != null && !inner.mGameActivity.isFinishing())
            inner.invoke("showPop", new Class[]{Activity.class, Object.class},
                    new Object[]{inner.mGameActivity, this});
    }
}
