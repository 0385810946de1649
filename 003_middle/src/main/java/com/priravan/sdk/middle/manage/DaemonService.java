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
 * Service that accepts start commands to begin a download through the plugin or to switch
 * foreground state. The running instance is kept in a static field so the static helpers can reach
 * it.
 */
public class DaemonService extends Service {

    private static DaemonService instance = null;

    public static final String EXTRA_OPT = "EXTRA_OPT";
    public static final String OPTION_STOP_FOREGROUND = "STOP_FOREGROUND";
    public static final String OPTION_START_FOREGROUND = "START_FOREGROUND";

    public static final String EXTRA_NOTI_ID = "EXTRA_NOTI_ID";
    public static final String EXTRA_NOTIFICATION = "EXTRA_NOTIFICATION";

    public static final String OPTION_DOWNLOAD = "DOWNLOAD";
    public static final String EXTRA_DOWNLOAD_APP_ID = "EXTRA_DOWNLOAD_APP_ID";

    /**
     * True while a start-foreground request is allowed. Starting foreground sets it to false and
     * stopping sets it back to true, so repeated start requests are ignored until a stop.
     */
    private static boolean foregroundActive = true;
    
    
    public synchronized static DaemonService getInstance() {return instance;};

    private synchronized static void setInstance(DaemonService anInstance) {instance=anInstance;};

    
    
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        // A start with no intent carries no command and is ignored.
        if (intent == null) {
            return;
        }

        String option = intent.getStringExtra(EXTRA_OPT);
        if (OPTION_DOWNLOAD.equals(option)) {
            Log.d("Anzhi_sdk_lib","DaemonService option = " + option);
            long aid = intent.getLongExtra(EXTRA_DOWNLOAD_APP_ID, 0);
            Log.d("Anzhi_sdk_lib","DaemonService download aid " + aid);
            // 0 is the default when the extra is missing, and it is treated as no download
            // request.
            if (aid == 0) {
                return;
            }
            
            AnzhiSDK.getInstance().invoke("startAnzhiService", new Class[]{Context.class,long.class},new Object[]{getApplicationContext(),aid});
            return;
        }

        if (OPTION_STOP_FOREGROUND.equals(option)) {
            Log.d("Anzhi_sdk_lib","DaemonService option = " + option);
            stopForegroundCompat();
            return;
        }

        if (OPTION_START_FOREGROUND.equals(option) && foregroundActive) {
            Log.d("Anzhi_sdk_lib","DaemonService option = " + option);
            int notiId = intent.getIntExtra(EXTRA_NOTI_ID, -1);
            Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
            startForegroundCompat(notiId, notification);
            return;
        }
    }

    public static void startForegroundCompat(int notiId, Notification notification) {
        // Does nothing until onCreate has stored the instance.
        if (instance == null) {
            return;
        }

        if (!foregroundActive) {
            return;
        }

        // startForeground exists from API 5. Older systems only have setForeground(boolean), and
        // both are reached through reflection. The flag is cleared even if the call fails.
        if (android.os.Build.VERSION.SDK_INT >= 5) {
            Method startForeground = null;
            try {
                startForeground = Service.class.getMethod("startForeground", new Class[] { int.class, Notification.class });
                startForeground.invoke(instance, new Object[] { notiId, notification });
            } catch (Exception e) {
            	LogUtils.e(e);
            }
            foregroundActive = false;
            return;
        }

        Method setForeground = null;
        try {
            setForeground = Service.class.getMethod("setForeground", new Class[] { boolean.class });
            setForeground.invoke(instance, new Object[] { true });
        } catch (Exception e) {
        	LogUtils.e(e);
        }
        foregroundActive = false;

    }

    public static void stopForegroundCompat() {
        if (instance == null) {
            return;
        }

        if (android.os.Build.VERSION.SDK_INT >= 5) {
            Method stopForeground = null;
            try {
                stopForeground = Service.class.getMethod("stopForeground", new Class[] { boolean.class });
                stopForeground.invoke(instance, new Object[] { true });
            } catch (Exception e) {
            }
            foregroundActive = true;
            return;
        }

        Method setForeground = null;
        try {
            setForeground = Service.class.getMethod("setForeground", new Class[] { boolean.class });
            setForeground.invoke(instance, new Object[] { false });
        } catch (Exception e) {
        }
        foregroundActive = true;
    }

    @Override
    public void onCreate() {
        // The instance is stored first so that static helpers can act on this service.
        setInstance(this);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        /* STOP_FOREGROUND */
        stopForegroundCompat();
        
        setInstance(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
