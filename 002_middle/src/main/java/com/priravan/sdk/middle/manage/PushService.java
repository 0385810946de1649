/*
 * Keeps a periodic wake-up going. onCreate builds a PendingIntent that restarts this service with
 * EXTRA_RESET and passes mHandler to the singleton's init. A start carrying EXTRA_RESET calls
 * startPush with the same handler. Whenever the handler receives message 1, it re-arms the alarm
 * 120 seconds ahead, so each alarm-driven start can lead to the next one.
 */
package com.priravan.sdk.middle.manage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

/**
 *
 * <br><b>功能：</b>推送服务/AnzhiSDK 内部使用<br>
 * <b>用法：</b><br>
 * <br>
 */
public class PushService extends Service {

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Messages that arrive before onCreate has set both fields are dropped.
                    if (mAlarm == null || mPendIntent == null) {
                        break;
                    }

                    // 重新设置下一次唤醒本服务的闹钟
                    mAlarm.cancel(mPendIntent);
                    // Any earlier alarm for this PendingIntent is cancelled first, so only one is
                    // pending. INTERVAL is in seconds, so 120 * 1000 puts the alarm 120000 ms from
                    // now, and RTC_WAKEUP wakes the device when it fires.
                    mAlarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                            + INTERVAL * 1000, mPendIntent);
                    break;
            }
        }
    };

    int count;

    private static final int INTERVAL = 120;
    private AlarmManager mAlarm;

    private PendingIntent mPendIntent;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("Anzhi_sdk_lib", "PushServer onCreate");
        mAlarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this, PushService.class);
        intent.putExtra("EXTRA_RESET", true);
        // FLAG_UPDATE_CURRENT keeps a single PendingIntent for request code 0 and refreshes its
        // extras on each onCreate.
        mPendIntent = PendingIntent.getService(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AnzhiSDK.getInstance().init(getApplicationContext(), mHandler);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // Starts from the alarm's PendingIntent carry EXTRA_RESET; a start without it skips
            // startPush.
            if (intent.getBooleanExtra("EXTRA_RESET", false)) {
                AnzhiSDK.getInstance().startPush(mHandler);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("Anzhi_sdk_lib", "PushServer onDestroy");
    }

}
