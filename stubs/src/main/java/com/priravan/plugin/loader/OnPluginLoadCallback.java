// Stand-in for the plugin loader's load callback: the SDK passes one to PluginManager.loadPlugin.
package com.priravan.plugin.loader;

import android.content.pm.PackageInfo;

public interface OnPluginLoadCallback {

	/** True lets the loader log every step of the load. */
	boolean isDebugMode();

	/** Name of the plugin file shipped in the app's assets, copied in when no plugin file is installed. */
	String getLocalPluginFileName();

	/** Whether the shipped plugin file (its package info) fits this SDK; false leaves it uncopied. */
	boolean checkLocalPluginSupportVer(PackageInfo pkgInfo);
}
