/*
 * Supplies the settings the plugin manager asks for when loading the user-center plugin: debug
 * mode is always off, the local file name is fixed, and no version gate is applied.
 */
package com.priravan.sdk.middle.manage;

import android.content.pm.PackageInfo;

import com.priravan.plugin.loader.OnPluginLoadCallback;

class AnzhiPluginLoadCallback implements OnPluginLoadCallback {
    final AnzhiUcenterInner inner;

    AnzhiPluginLoadCallback(AnzhiUcenterInner inner) {
        this.inner = inner;
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public String getLocalPluginFileName() {
        return "azuc_usercenter";
    }

    @Override
    public boolean checkLocalPluginSupportVer(PackageInfo packageInfo) {
        return true;
    }

}
