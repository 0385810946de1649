/*
 * Static front over android.util.Log: every method checks one shared flag and writes under the
 * shared tag only while that flag is on, otherwise it does nothing. The flag starts off, so
 * nothing is logged until setDebugable(true) is called.
 */
package com.priravan.sdk.ad.util;

import android.util.Log;

/**
 * 日志工具，只在打开调试时输出（包括e级别，大量调试信息也走e）
 */
public class Logger {

    /**
     * 日志TAG，子类可修改
     */
    protected static String tag = "zmad";

    /**
     * A single static field for the whole process, so LogUtils and every other caller are switched
     * on or off together.
     */
    private static boolean debugable = false;

    public static void setDebugable(boolean debugable) {
        Logger.debugable = debugable;
    }

    public static void e(String msg) {
        if (debugable) {
            Log.e(tag, msg);
        }
    }

    public static void e(Throwable tr) {
        if (debugable) {
            // Logs an empty message followed by the throwable's stack trace.
            Log.e(tag, "", tr);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (debugable) {
            Log.e(tag, msg, tr);
        }
    }

    public static void w(String msg) {
        if (debugable) {
            Log.w(tag, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (debugable) {
            Log.w(tag, msg, tr);
        }
    }

    public static void i(String msg) {
        if (debugable) {
            Log.i(tag, msg);
        }
    }

    public static void d(String msg) {
        if (debugable) {
            Log.d(tag, msg);
        }
    }

    public static void v(String msg) {
        if (debugable) {
            Log.v(tag, msg);
        }
    }
}
