/*
 * A background service that reads EXTRA_OPT on each start command. It either asks the plugin to
 * start a download for an app id, or moves the service into or out of the foreground. The running
 * instance is kept in a static field, set in onCreate and cleared in onDestroy, so the static
 * helpers can act on it; without an instance they do nothing. A static sNotForeground flag stops
 * foreground from being started twice and is reset on every stop.
 */
package com.priravan.sdk.middle.manage;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.priravan.sdk.middle.util.LogUtils;

import java.lang.reflect.Method;

/**
 *
 * <br>
 * <b>功能：</b>后台服务<br>
 * <b>用法：</b><br>
 * <br>
 */
public class DaemonService extends Service {

    public static final String OPTION_DOWNLOAD = "DOWNLOAD";
    public static final String OPTION_STOP_FOREGROUND = "STOP_FOREGROUND";
    public static final String OPTION_START_FOREGROUND = "START_FOREGROUND";

    public static final String EXTRA_OPT = "EXTRA_OPT";
    public static final String EXTRA_DOWNLOAD_APP_ID = "EXTRA_DOWNLOAD_APP_ID";
    public static final String EXTRA_NOTI_ID = "EXTRA_NOTI_ID";
    public static final String EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION";


    private static DaemonService sInstance;
    private static boolean sNotForeground = true;

    public static synchronized DaemonService getInstance() {
        return sInstance;
    }

    private static synchronized void setInstance(DaemonService service) {

        sInstance = service;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        if (intent == null) {
            return;
        }

        String option = intent.getStringExtra(EXTRA_OPT);
        if (OPTION_DOWNLOAD.equals(option)) {
            Log.d("Anzhi_sdk_lib", "DaemonService option = " + option);
            // A missing id reads as 0 and is dropped before the plugin is called.
            long aid = intent.getLongExtra(EXTRA_DOWNLOAD_APP_ID, 0);
            Log.d("Anzhi_sdk_lib", "DaemonService download aid " + aid);
            if (aid == 0) {
                return;
            }

            // Passes the application context, so the plugin call does not hold on to this service.
            AnzhiSDK.getInstance().invoke("startAnzhiService", new Class[]{
                    Context.class, long.class}, new Object[]{getApplicationContext(), aid});
        } else if (OPTION_STOP_FOREGROUND.equals(option)) {
            Log.d("Anzhi_sdk_lib", "DaemonService option = " + option);
            stopForegroundCompat();
        } else if (OPTION_START_FOREGROUND.equals(option)) {
            // Checked here and again in startForegroundCompat. Once the service is in the
            // foreground, further START_FOREGROUND intents are ignored until a stop.
            if (sNotForeground) {
                Log.d("Anzhi_sdk_lib", "DaemonService option = " + option);
                // Missing extras give id -1 and a null notification, which are passed on
                // unchanged.
                int notiId = intent.getIntExtra(EXTRA_NOTI_ID, -1);
                Notification notification = intent
                        .getParcelableExtra(EXTRA_NOTIFICATION);
                startForegroundCompat(notiId, notification);
            }
        }
    }

    /**
     * Does nothing until onCreate has set the instance, or while the service is already in
     * foreground. sNotForeground is cleared only when the reflective call succeeds.
     */
    @SuppressWarnings("deprecation")
    public static void startForegroundCompat(int notiId, Notification n) {
        if (sInstance != null && sNotForeground) {
            // ECLAIR and later use startForeground with the notification. Older versions only get
            // setForeground(true), and notiId and the notification are not used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // 通过反射调用startForeground(int, Notification)
                try {
                    Method method = Service.class.getMethod("startForeground",
                            new Class[]{int.class, Notification.class});
                    method.invoke(sInstance, new Object[]{notiId, n});
                    sNotForeground = false;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            } else {
                // 低版本使用setForeground(boolean)
                try {
                    Method method = Service.class.getMethod("setForeground",
                            new Class[]{boolean.class});
                    method.invoke(sInstance, new Object[]{Boolean.TRUE});
                    sNotForeground = false;
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
    }

    /**
     * Removes the notification on newer versions by passing true to stopForeground. sNotForeground
     * is reset even if the reflective call fails, and nothing happens when no instance exists.
     */
    @SuppressWarnings("deprecation")
    public static void stopForegroundCompat() {
        if (sInstance != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
                // 通过反射调用stopForeground(boolean)
                try {
                    Method method = Service.class.getMethod("stopForeground",
                            new Class[]{boolean.class});
                    method.invoke(sInstance, new Object[]{Boolean.TRUE});
                } catch (Exception e) {
                }
                sNotForeground = true;
            } else {
                // 低版本使用setForeground(boolean)
                try {
                    Method method = Service.class.getMethod("setForeground",
                            new Class[]{boolean.class});
                    method.invoke(sInstance, new Object[]{Boolean.FALSE});
                } catch (Exception e) {
                }
                sNotForeground = true;
            }
        }
    }

    @Override
    public void onCreate() {
        // The instance is published before super.onCreate, so the static helpers can reach it from
        // this point on.
        setInstance(this);

        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {

        // Binding is not offered; only start commands are handled.
        return null;
    }

    @Override
    public void onDestroy() {
        // Foreground is dropped before the instance is cleared, because stopForegroundCompat does
        // nothing without one.
        stopForegroundCompat();
        setInstance(null);

        super.onDestroy();
    }

}
