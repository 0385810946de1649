// Stand-in for the plugin loader the SDK uses to run its user-centre plugin. Instead of opening the
// plugin's dex file it loads the plugin's entry class (<package>.PluginEntry) from the class path,
// instantiates it and holds it; the plugin files it names live in the app's private storage.
package com.priravan.plugin.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PluginManager {

	private static final String TAG = "PluginManager";

	private static PluginManager sInstance;

	private final Context mContext;

	private final Map<String, Object> mPlugins = new HashMap<String, Object>();

	private final Set<String> mReload = new HashSet<String>();

	private PluginManager(Context appContext) {
		mContext = appContext;
	}

	/** One manager per application: a new application (as each Robolectric test has) gets a new one. */
	public static synchronized PluginManager getInstance(Context context) {
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (sInstance == null || sInstance.mContext != app) {
			sInstance = new PluginManager(app);
		}
		return sInstance;
	}

	/**
	 * Loads the plugin unless it is already held and no reload was asked for. A plugin file shipped
	 * in the assets under callback.getLocalPluginFileName() is first copied to getPluginPath when
	 * none is installed and callback.checkLocalPluginSupportVer accepts it. The entry class comes
	 * from parent, or from this class's loader when parent is null.
	 */
	public synchronized boolean loadPlugin(String pkgName, OnPluginLoadCallback callback, ClassLoader parent) {
		if (mPlugins.containsKey(pkgName) && !mReload.contains(pkgName)) {
			return true;
		}
		boolean debug = callback != null && callback.isDebugMode();
		if (callback != null) {
			installLocalPlugin(pkgName, callback);
		}
		try {
			ClassLoader loader = parent != null ? parent : PluginManager.class.getClassLoader();
			// Nothing at getPluginPath is read here. Whatever file is installed there, even one
			// that is no archive, the load depends only on finding <pkgName>.PluginEntry on the
			// class path. The header notes that the real loader opens the plugin's own dex.
			Class<?> entry = Class.forName(pkgName + ".PluginEntry", true, loader);
			Object plugin = entry.getDeclaredConstructor().newInstance();
			mPlugins.put(pkgName, plugin);
			mReload.remove(pkgName);
			if (debug) {
				Log.d(TAG, "loaded plugin " + pkgName + ": " + entry.getName());
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, "load plugin " + pkgName + " failed", e);
			return false;
		}
	}

	private void installLocalPlugin(String pkgName, OnPluginLoadCallback callback) {
		String name = callback.getLocalPluginFileName();
		File dest = new File(getPluginPath(pkgName));
		if (name == null || dest.exists()) {
			return;
		}
		File tmp = new File(dest.getPath() + ".local");
		InputStream in = null;
		FileOutputStream out = null;
		try {
			in = mContext.getAssets().open(name);
			dest.getParentFile().mkdirs();
			out = new FileOutputStream(tmp);
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.close();
			out = null;
			PackageInfo info = mContext.getPackageManager().getPackageArchiveInfo(tmp.getPath(), 0);
			if (callback.checkLocalPluginSupportVer(info)) {
				tmp.renameTo(dest);
			}
		} catch (Exception e) {
			// no plugin file shipped in the assets
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
			tmp.delete();
		}
	}

	/** True while a loaded plugin of this package is held. */
	public synchronized boolean isContainer(String pkgName) {
		return mPlugins.containsKey(pkgName);
	}

	/** The held plugin stays in use until the next loadPlugin, which then loads it anew. */
	public synchronized void setReloadPlugin(String pkgName) {
		mReload.add(pkgName);
	}

	public String getPluginPath(String pkgName) {
		return new File(getPluginDir(), pkgName + ".apk").getAbsolutePath();
	}

	public String getPluginDexPath(String pkgName) {
		return new File(getPluginDir(), pkgName + ".dex").getAbsolutePath();
	}

	private File getPluginDir() {
		return new File(mContext.getFilesDir(), "plugins");
	}

	/** Deletes the plugin file and its dex file; true when the plugin file was deleted. */
	public boolean delPluginFile(String pkgName) {
		new File(getPluginDexPath(pkgName)).delete();
		return new File(getPluginPath(pkgName)).delete();
	}

	public synchronized Class<?> getPluginLoaderClass(String pkgName) {
		Object plugin = mPlugins.get(pkgName);
		return plugin != null ? plugin.getClass() : null;
	}

	public synchronized Object getPluginInstance(String pkgName) {
		return mPlugins.get(pkgName);
	}
}
