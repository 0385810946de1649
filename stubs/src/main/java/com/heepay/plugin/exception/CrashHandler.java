// Stand-in for the Heepay SDK's crash handler: once init is called it becomes the default uncaught
// exception handler, logs each crash and hands it on to the handler that was there before.
package com.heepay.plugin.exception;

import android.content.Context;
import android.util.Log;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler sInstance;

	private Thread.UncaughtExceptionHandler mDefault;

	private Context mContext;

	public static synchronized CrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new CrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		if (current != this) {
			mDefault = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e("CrashHandler", "crash in " + (mContext != null ? mContext.getPackageName() : "") + " on " + thread.getName(), ex);
		if (mDefault != null) {
			mDefault.uncaughtException(thread, ex);
		}
	}
}
