package com.priravan.sdk.middle.manage;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.sdk.middle.util.SysUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Logs uncaught exceptions and appends each distinct stack trace once to a hidden log file. It can
 * then end the process.
 */
public class AnzhiSDKExceptionHandler implements Thread.UncaughtExceptionHandler {

	Context appContext;

	public AnzhiSDKExceptionHandler(Context context) {
		// The application context is kept, so the handler never holds on to an activity.
		appContext = context.getApplicationContext();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable t) {
		handleException(t, true);
	}

	/**
	 * kill is true when called from uncaughtException. Passing false records the error without
	 * ending the process.
	 */
	public void handleException(final Throwable t, final boolean kill) {

		if(t==null){
			return;
		}
		
		Log.e("Anzhi_sdk_lib", " ");
		Log.e("Anzhi_sdk_lib", "Anzhi game error：==========================>>>>");
		Log.e("Anzhi_sdk_lib", "", t);
		Log.e("Anzhi_sdk_lib", "<<<<=============================");
		Log.e("Anzhi_sdk_lib", " ");

		try {
			
			PackageManager pm=appContext.getPackageManager();
			PackageInfo debugPi = pm.getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
			Bundle b = debugPi.applicationInfo.metaData;
			// With ANZHI_DEBUG on, this returns before the writer thread starts. Nothing is
			// written to the file, and the process is not killed even when kill is true.
			if(b!=null){
				boolean debug = Boolean.valueOf(b.getBoolean("ANZHI_DEBUG"));
				if(debug){
				t.printStackTrace();
				return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// killProcess sits in the finally block, so the process ends only after the record is
		// written, the trace is found to be a duplicate, or writing fails.
		new Thread(new Runnable() {
			public void run() {

				try {

					StringWriter buffer = new StringWriter();
					PrintWriter out = new PrintWriter(buffer);
					t.printStackTrace(out);

					String logPath = getLogFilePath();

					RandomAccessFile raf = new RandomAccessFile(logPath, "rw");

					// Duplicates are matched on the hash of the full stack-trace text. A trace
					// already in the file is not written again.
					if (isLogged(t, raf)) {
						return;
					}

					int pluginVer = 0;
					String exceptionVer="0";
					
					PackageInfo pluginPi = appContext
							.getPackageManager()
							.getPackageArchiveInfo(
									PluginManager.getInstance(appContext)
											.getPluginPath(
													"com.priravan.usercenter.plugin"),
									PackageManager.GET_META_DATA);
					
					if (pluginPi != null) {
						pluginVer = pluginPi.versionCode;
					}
					
					if(pluginPi != null && pluginPi.applicationInfo != null){
						try {
							Bundle b = pluginPi.applicationInfo.metaData;
							if(b!=null){
								Object obj= b.get("exception_ver");
								if(obj!=null){
									exceptionVer=String.valueOf(obj);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					PackageInfo pi = null;
					try {
						pi = appContext.getPackageManager().getPackageInfo(
								appContext.getPackageName(), 0);
					} catch (Exception e) {
					}
	
					String sdkKey = null;

					try {
						InputStream inputStream = appContext.getAssets().open("anzhikey");
						if (inputStream != null) {
							DataInputStream stream = new DataInputStream(inputStream);
							sdkKey = stream.readLine();
							if(sdkKey!=null){
								sdkKey=sdkKey.trim();
							}
						}

					} catch (Exception e) {
					}
					
					String gameVr = pi != null ? pi.versionName : "";

					StringBuilder exceptionMsg = new StringBuilder();
					
					String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
					String osSdk = Build.VERSION.RELEASE;
					if(osSdk==null){
						osSdk="";
					}
					
					exceptionMsg.append(time).append(", ");
					exceptionMsg.append("GAME_PACKAGE=").append(appContext.getPackageName()).append(", ");
					exceptionMsg.append("GAME_VR=").append(gameVr).append(", ");
					exceptionMsg.append("JAR_VR=4000").append(", ");
					exceptionMsg.append("PLUGIN_VR=").append(pluginVer+"_"+exceptionVer).append(", ");
					exceptionMsg.append("OS_SDK=").append(osSdk).append(", ");
					
                    PackageInfo appInfo = appContext
                            .getPackageManager()
                            .getPackageInfo(appContext.getPackageName(),0);
                    if(appInfo.applicationInfo != null){
                        String path = appInfo.applicationInfo.publicSourceDir;
                        if (path != null) {
                            exceptionMsg.append("GAME_MD5=").append(MD5.encodeToString(new File(path)));
                        }
                    }

					CPInfo cpInfo=AnzhiSDK.getInstance().cpInfo;
					
					if(cpInfo!=null){
						exceptionMsg.append("APP_KEY=").append(cpInfo.getAppKey());
					}
					if(sdkKey!=null){
						exceptionMsg.append(", CHANNEL=").append(sdkKey);
					}
					
					exceptionMsg.append("\n");

					// Record layout: "#<hash>\n", "*<length>\n", then the header line and the stack trace
					byte[] bm = ("#" + buffer.toString().hashCode() + "\n")
							.getBytes();

					byte[] em = exceptionMsg.toString().getBytes();
					
					byte[] eb = buffer.toString().getBytes();

					// The length covers the header and the trace, so a reader can skip the whole
					// body after the "*" line. For example, a 120-byte header plus an 880-byte
					// trace gives "*1000\n".
					byte[] el = ("*" + (em.length + eb.length) + "\n")
							.getBytes();

					long oldLen = raf.length();
					long newLen = oldLen + (bm.length + el.length + em.length + eb.length);

					// The file is extended and the write position moved back to the old end, so
					// the new record follows the existing ones.
					raf.setLength(newLen);
					raf.seek(oldLen);
					raf.write(bm);
					raf.write(el);
					raf.write(em);
					raf.write(eb);

				} catch (Exception e) {
					Log.e("Anzhi_sdk_lib", "", e);
				} finally {
					if (kill) {
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}
			}
		}).start();

	}

	/**
	 * Reads from the current position of raf. Each "*" line gives the number of bytes to skip, and
	 * every other line is parsed as a "#" hash. On any read or parse error it logs and returns
	 * false.
	 */
	static boolean isLogged(Throwable t, RandomAccessFile raf) {
		try {
			StringWriter buffer = new StringWriter();
			PrintWriter out = new PrintWriter(buffer);
			t.printStackTrace(out);

			int code = buffer.toString().hashCode();

			String temp;
			while ((temp = raf.readLine()) != null) {
				if (temp.startsWith("*")) {
					raf.skipBytes(Integer.parseInt(temp.replace("*", "")));
				} else {
					int readCode = Integer.parseInt(temp.replace("#", ""));
					if (readCode == code) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("Anzhi_sdk_lib", "", e);
		}

		return false;
	}

	/**
	 * Returns the header and trace lines of every record, with the "#" and "*" marker lines
	 * dropped. If there is no file it returns an empty string. If reading fails partway, it
	 * returns what was read so far.
	 */
	public String getExceptionLog() {
		StringBuilder exceptionLog = new StringBuilder();
		String logPath = getLogFilePath();
		Set<String> set = new HashSet<String>();

		if (logPath != null) {
			int skip = 0;
			File tf = new File(logPath);
			if (tf.exists()) {
				try {
					RandomAccessFile raf = new RandomAccessFile(tf, "r");
					String temp;
					while ((temp = raf.readLine()) != null) {

						if (temp.startsWith("*") && skip == 1) {
							skip = 0;
							int len = Integer.parseInt(temp.replace("*", ""));
							raf.skipBytes(len);
						} else if (set.contains(temp.replace("#", ""))) {
							skip = 1;
						} else if (!temp.startsWith("#") && !temp.startsWith("*")) {
							exceptionLog.append(temp);
							exceptionLog.append("\n");
						}

					}
					raf.close();
				} catch (Exception e) {
					Log.e("Anzhi_sdk_lib", "", e);
				}
			}

		}
		return exceptionLog.toString();
	}

	/**
	 * Uses external storage when the SD card is available, and otherwise the app cache directory.
	 * The file name starts with a dot.
	 */
	String getLogFilePath() {
		if (SysUtils.isSDCardAvailable()) {
			return new StringBuilder()
					.append(Environment.getExternalStorageDirectory()
							.getAbsolutePath()).append("/usercenter")
					.append("/.log.txt").toString();
		} else {
			return new StringBuilder().append(appContext.getCacheDir()
					.getAbsolutePath()).append("/.log.txt").toString();
		}
	}

}
