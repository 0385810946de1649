/*
 * Opens AgencyActivity from the game activity in switch mode, targeting its login screen; nothing
 * happens when no game activity is set.
 */
package com.priravan.sdk.middle.manage;

import android.content.Intent;

class LoginSwitchTask implements Runnable {
    final AnzhiUcenterInner inner;

    LoginSwitchTask(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if (inner.mGameActivity == null) {
            return;
        }
        Intent intent = new Intent(inner.mGameActivity, AgencyActivity.class);
        intent.putExtra("EXTRA_SWITCH", true);
        intent.putExtra("EXTRA_SWITCH_ACTIVITY", "LOGIN_ACTIVITY");
        inner.mGameActivity.startActivity(intent);
    }
}
