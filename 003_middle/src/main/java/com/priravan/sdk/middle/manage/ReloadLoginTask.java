/*
 * Like LoginSwitchTask, opens AgencyActivity in switch mode for the login screen, but also sets
 * RELOAD_PLUGIN; nothing happens without a game activity.
 */
package com.priravan.sdk.middle.manage;

import android.content.Intent;

class ReloadLoginTask implements Runnable {
    final AnzhiUcenterInner inner;

    ReloadLoginTask(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if (inner.mGameActivity == null) {
            return;
        }
        Intent intent = new Intent(inner.mGameActivity, AgencyActivity.class);
        intent.putExtra("EXTRA_SWITCH", true);
        // RELOAD_PLUGIN is the only extra that differs from LoginSwitchTask.
        intent.putExtra("RELOAD_PLUGIN", true);
        intent.putExtra("EXTRA_SWITCH_ACTIVITY", "LOGIN_ACTIVITY");
        inner.mGameActivity.startActivity(intent);
    }
}
