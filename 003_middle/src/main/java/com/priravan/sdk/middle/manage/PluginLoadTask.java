/*
 * Forces the user-center plugin to reload and repeats the invoke wiring from InitSdkTask. It then
 * hands the game activity to the plugin and runs inner.mReloadPluginLoginRunnable. It returns at
 * once when no plugin manager exists.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;

class PluginLoadTask implements Runnable {
    final AnzhiUcenterInner inner;

    PluginLoadTask(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public void run() {
        if(inner.mPluginMgr==null){
            return;
        }
        // The package is marked with setReloadPlugin before loadPlugin is called for it.
        inner.mPluginMgr.setReloadPlugin(AnzhiUcenterInner.PLUGIN_PKG_NAME);
        inner.mPluginMgr.loadPlugin(AnzhiUcenterInner.PLUGIN_PKG_NAME,
                new AnzhiPluginLoadCallback(inner), null);
        inner.invoke("setInvokeReceiver", new Class[] { Object.class },
                new Object[] { inner });
        inner.invoke("setDebugable", new Class[] { boolean.class }, new Object[] { AnzhiUcenterInner.isDebugable ? true
                : inner.isLogOn });
        inner.invoke("initNotification", null, null);

        inner.invoke("setAppKey", new Class[] { String.class },
                new Object[] { inner.mCpInfo.getAppKey() });
        inner.invoke("setAppSecret", new Class[] { String.class },
                new Object[] { inner.mCpInfo.getSecret() });
        // Unlike InitSdkTask, this path skips the support_ver and MD5 checks and pluginInit, and
        // passes the game activity to the plugin directly.
        inner.invoke("setGameActivity", new Class[]{Activity.class},
                new Object[]{inner.mGameActivity});

        inner.mReloadPluginLoginRunnable.run();

    }
}
