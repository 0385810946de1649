/*
 * Catches uncaught exceptions, logs them, appends each new stack trace with a one-line context
 * header to a hidden log file, and then ends the process. handleException is the shared path. In
 * manifest debug mode it kills the process at once. Otherwise a new thread skips traces whose hash
 * is already in the file, builds the header from package, plugin and CPInfo data, and appends the
 * record. When forceExit is set, that thread kills the process in its finally block.
 * getExceptionLog reads the same file back, and getExceptionPath chooses its location on every
 * call.
 */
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

public class AnzhiSDKExceptionHandler implements Thread.UncaughtExceptionHandler {
    private Context mContext;

    public AnzhiSDKExceptionHandler(Context context) {
        // Keeps the application context, so the handler does not hold on to the Activity it was
        // built with.
        mContext = context.getApplicationContext();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Uncaught exceptions always force exit, so the process ends after the record is written,
        // skipped as a duplicate, or fails.
        handleException(ex, true);
    }

    public void handleException(final Throwable ex, final boolean forceExit) {
        // A null throwable is ignored with no logging and no exit, even when forceExit is true.
        if (ex == null) {
            return;
        }

        Log.e("Anzhi_sdk_lib", " ");
        Log.e("Anzhi_sdk_lib", "Anzhi game error：==========================>>>>");
        Log.e("Anzhi_sdk_lib", "", ex);
        Log.e("Anzhi_sdk_lib", "<<<<=============================");
        Log.e("Anzhi_sdk_lib", " ");

        try {
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = pkgInfo.applicationInfo.metaData;
            if (bundle != null) {
                // With ANZHI_DEBUG true, the trace is printed and the process killed at once, and
                // the log file is never touched. If reading the meta-data fails, the code falls
                // through to the file-writing path.
                boolean isDebug = bundle.getBoolean("ANZHI_DEBUG");
                if (isDebug) {
                    ex.printStackTrace();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The write runs on a new thread, so this method returns right away. With forceExit, the
        // process dies only when that thread's finally block runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RandomAccessFile file = null;
                try {
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    ex.printStackTrace(pw);

                    String path = getExceptionPath();
                    // Opened read-write and created if absent; the pointer starts at 0, which is
                    // where the duplicate scan begins.
                    file = new RandomAccessFile(path, "rw");

                    // A return here still runs the finally block, so the file is closed and, with
                    // forceExit, the process is still killed.
                    if (isExistsException(ex, file)) {
                        return;
                    }

                    // Version data comes from the plugin APK file on disk. If no archive info is
                    // found, pluginVr stays 0 and exceptionVer stays "1", giving PLUGIN_VR=0_1.
                    PackageInfo pkgInfo = mContext.getPackageManager()
                            .getPackageArchiveInfo(
                                    PluginManager.getInstance(mContext)
                                            .getPluginPath(
                                                    "com.priravan.usercenter.plugin"),
                                    PackageManager.GET_META_DATA);
                    int pluginVr = 0;
                    if (pkgInfo != null) {
                        pluginVr = pkgInfo.versionCode;
                    }

                    // exception_ver from the plugin's meta-data follows the version code after an
                    // underscore. For example, versionCode 12 with exception_ver 3 gives
                    // PLUGIN_VR=12_3.
                    String exceptionVer = "1";
                    if (pkgInfo != null) {
                        if (pkgInfo.applicationInfo != null) {
                            try {
                                Bundle bundle = pkgInfo.applicationInfo.metaData;
                                if (bundle != null) {
                                    Object o = bundle.get("exception_ver");
                                    if (o != null) {
                                        exceptionVer = String.valueOf(o);
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                    }

                    // Reused for the game's own package; if this lookup fails, GAME_VR falls back
                    // to an empty string.
                    try {
                        pkgInfo = mContext.getPackageManager().getPackageInfo(
                                mContext.getPackageName(), 0);
                    } catch (Exception e) {
                        pkgInfo = null;
                    }

                    // The channel is the trimmed first line of that asset. A missing asset or read
                    // error leaves it null, and the CHANNEL field is then left out.
                    String channel = null;
                    try {
                        InputStream is = mContext.getAssets().open("anzhikey");
                        if (is != null) {
                            DataInputStream dis = new DataInputStream(is);
                            channel = dis.readLine();
                            if (channel != null) {
                                channel = channel.trim();
                            }
                            is.close();
                        }
                    } catch (Exception e) {
                    }

                    String gameVr = pkgInfo != null ? pkgInfo.versionName : "";
                    StringBuilder builder = new StringBuilder();
                    String time = getTime();
                    String release = Build.VERSION.RELEASE;
                    if (release == null) {
                        release = "";
                    }
                    builder.append(time).append(", ");
                    builder.append("GAME_PACKAGE=")
                            .append(mContext.getPackageName()).append(", ");
                    builder.append("GAME_VR=").append(gameVr).append(", ");
                    builder.append("JAR_VR=").append(4004)
                            .append(", ");
                    builder.append("PLUGIN_VR=").append(pluginVr).append("_")
                            .append(exceptionVer).append(", ");
                    builder.append("OS_SDK=").append(release).append(", ");

                    // This lookup has no try of its own, so a failure here goes to the outer catch
                    // and no record is written.
                    pkgInfo = mContext.getPackageManager().getPackageInfo(
                            mContext.getPackageName(), 0);
                    if (pkgInfo.applicationInfo != null) {
                        String sourceDir = pkgInfo.applicationInfo.publicSourceDir;
                        if (sourceDir != null) {
                            // GAME_MD5 is MD5.encodeToString of the installed APK at
                            // publicSourceDir, computed at crash time.
                            builder.append("GAME_MD5=").append(
                                    MD5.encodeToString(new File(sourceDir))).append(", ");
                        }
                    }

                    CPInfo cpInfo = AnzhiSDK.getInstance().getCpInfoInner();
                    if (cpInfo != null) {
                        // APP_KEY is written without a trailing separator, so CHANNEL adds its own
                        // leading ", ".
                        builder.append("APP_KEY=").append(cpInfo.getAppKey());
                    }

                    if (channel != null) {
                        builder.append(", ").append("CHANNEL=").append(channel);
                    }
                    builder.append("\n");

                    // 记录格式：#哈希行、*长度行，随后是头信息和堆栈
                    byte[] hashLine = new StringBuilder().append("#")
                            .append(sw.toString().hashCode()).append("\n").toString().getBytes();
                    // Header and stack are measured with the same getBytes() results that are
                    // written, so the '*' count matches what readers skip. For example, a 150-byte
                    // header and an 850-byte stack give the line "*1000". The '#' value is
                    // String.hashCode of the stack text and can be negative, such as "#-12345",
                    // which Integer.parseInt reads back.
                    byte[] headerBytes = builder.toString().getBytes();
                    byte[] stackBytes = sw.toString().getBytes();
                    byte[] lengthLine = new StringBuilder().append("*")
                            .append(headerBytes.length + stackBytes.length).append("\n").toString().getBytes();
                    // The file is grown first, then the pointer is moved to the old end, because
                    // the duplicate scan left it wherever reading stopped. This way every record
                    // is appended after the existing ones.
                    long pos = file.length();
                    file.setLength(pos + hashLine.length + lengthLine.length
                            + headerBytes.length + stackBytes.length);
                    file.seek(pos);
                    file.write(hashLine);
                    file.write(lengthLine);
                    file.write(headerBytes);
                    file.write(stackBytes);
                } catch (Exception e) {
                    Log.e("Anzhi_sdk_lib", "", e);
                } finally {
                    if (file != null) {
                        try {
                            file.close();
                        } catch (Exception e) {
                        }
                    }
                    // The kill happens whether the record was written, failed, or skipped as a
                    // duplicate.
                    if (forceExit) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }
            }
        }).start();
    }

    /**
     * Reads lines from the current pointer, which is the start when the file is freshly opened. A
     * '*' line's count skips that record's header and stack. Any other line is read as a '#' hash
     * and compared with this trace's hash. Returns true on the first match. Reaching the end, or
     * any parse or I/O error, returns false, and the record is then written.
     */
    private boolean isExistsException(Throwable ex, RandomAccessFile file) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            // Only hashes are compared, so two traces with equal String.hashCode values count as
            // the same.
            int hashCode = sw.toString().hashCode();
            String line = "";
            while ((line = file.readLine()) != null) {
                if (line.startsWith("*")) {
                    line = line.replace("*", "");
                    int bytes = Integer.parseInt(line);
                    file.skipBytes(bytes);
                } else {
                    line = line.replace("#", "");
                    if (Integer.parseInt(line) == hashCode) {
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
     * Formatted in the device's default time zone with a new formatter on each call.
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * Returns the header and stack lines of the file in order, dropping the '#' and '*' marker
     * lines. It returns an empty string when the file does not exist, and only the lines read so
     * far if reading fails.
     */
    public String getExceptionLog() {
        StringBuilder builder = new StringBuilder();

        String path = getExceptionPath();
        Set<String> set = new HashSet<String>();
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                try {
                    RandomAccessFile rf = new RandomAccessFile(file, "r");
                    String line = "";

                    boolean isSkip = false;
                    while ((line = rf.readLine()) != null) {
                        if (line.startsWith("*")) {
                            if (isSkip) {
                                isSkip = false;
                                rf.skipBytes(Integer.parseInt(line.replace("*",
                                        "")));
                                continue;
                            }
                        }

                        if (set.contains(line.replace("#", ""))) {
                            isSkip = true;
                            continue;
                        }

                        if (!line.startsWith("#") && !line.startsWith("*")) {
                            builder.append(line);
                            builder.append("\n");
                        }
                    }
                    rf.close();
                } catch (Exception e) {
                    Log.e("Anzhi_sdk_lib", "", e);
                }
            }
        }

        return builder.toString();
    }

    /**
     * Decided on each call, so the writer and getExceptionLog use the same file only while SD-card
     * availability stays the same. The leading dot makes it a hidden file.
     */
    String getExceptionPath() {
        if (SysUtils.isSDCardAvailable()) {
            return new StringBuilder().append(
                    Environment.getExternalStorageDirectory().getAbsolutePath())
                    .append("/usercenter/.log.txt").toString();
        } else {
            return new StringBuilder().append(
                    mContext.getCacheDir().getAbsolutePath()).append("/.log.txt")
                    .toString();
        }
    }

    /**
     * Removes the file at the current path; if no file exists, File.delete just returns false.
     */
    protected void deleteExceptionFile() {
        String path = getExceptionPath();
        File innerFile = new File(path);
        innerFile.delete();
    }
}
