/*
 * Acts as a game's single screen wired to the SDK. onCreate may first redirect the SDK's HTTP base
 * address, then shows a text view and calls init with the key, secret and the shared callback. The
 * public methods pass game actions straight to the SDK singleton, and each lifecycle override
 * reports the same event to it. The callback logs every answer and appends it to CALLBACKS, where
 * tests read it; an init answer also makes it add the pop on the UI thread.
 */
package com.priravan.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.priravan.sdk.middle.manage.AnzhiSDK;
import com.priravan.sdk.middle.manage.GameCallBack;
import com.priravan.sdk.middle.net.HttpEngine;
import com.priravan.sdk.middle.util.MD5;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * The example game's main screen: it starts the user centre (init), and its methods are what a
 * game calls: login, pay, the floating pop (added in onResume, removed in onPause, shown or hidden
 * on request), real-name auth, game info, exit and logout. Every
 * answer of the SDK is printed (System.out and Log) and kept in {@link #CALLBACKS} as "type:data".
 *
 * Extra: EXTRA_MARKET_SERVER (the market server address).
 */
public class MainActivity extends Activity {

    /**
     * Log tag used by the callback and by the error logs of pay and subGameInfo.
     */
    private static final String TAG = "ExampleGame";

    /**
     * Intent extra key. When the extra is present, its value replaces the SDK's main HTTP address
     * before init runs.
     */
    public static final String EXTRA_MARKET_SERVER = "market_server";

    /**
     * Passed to init together with APP_SECRET.
     */
    public static final String APP_KEY = "example-app-key";
    /**
     * Also appended to the order string before hashing in pay, so it takes part in every order's
     * check value.
     */
    public static final String APP_SECRET = "example-app-secret";

    /** What the SDK handed back to the game, in order, as "type:data". */
    public static final List<String> CALLBACKS = new CopyOnWriteArrayList<String>();

    private TextView status;

    /**
     * The callback given to init. CALLBACKS is a CopyOnWriteArrayList, so appends made here and
     * reads from other threads need no locking.
     */
    final GameCallBack callBack = new GameCallBack() {

        @Override
        public void callBack(int type, String data) {
            // For example, a call with type 3 and data "{}" is stored as "3:{}".
            String line = type + ":" + data;
            System.out.println("game callback " + line);
            Log.i(TAG, "callback " + line);
            CALLBACKS.add(line);
            if (type == SDK_TYPE_INIT) {
                // The pop needs the loaded user centre: added once init is done.
                runOnUiThread(new Runnable() {
                    // Runs later on the UI thread, after callBack has already returned.
                    public void run() {
                        AnzhiSDK.getInstance().addPop(MainActivity.this);
                    }
                });
            }
        }

        @Override
        public boolean hasMidPay() {
            // The game has no payment flow of its own.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the extra is absent, and the SDK then keeps its own main address.
        String server = getIntent().getStringExtra(EXTRA_MARKET_SERVER);
        if (server != null) {
            // Done before init below, so the new address is already in place when init runs.
            HttpEngine.setMainUrl(server);
        }
        status = new TextView(this);
        status.setText("Example game");
        setContentView(status);
        // Any answers from init arrive through callBack.
        AnzhiSDK.getInstance().init(this, APP_KEY, APP_SECRET, callBack);
    }

    public void login() {
        AnzhiSDK.getInstance().login(this);
    }

    /** Orders one item; md5 is the order's check value. */
    public void pay(String item, int amount) {
        try {
            JSONObject order = new JSONObject();
            // Order id and order time come from two separate clock reads, so they can differ by a
            // millisecond.
            order.put("cpOrderId", "order-" + System.currentTimeMillis());
            order.put("cpOrderTime", System.currentTimeMillis());
            order.put("amount", amount);
            order.put("productName", item);
            order.put("productCount", 1);
            // The same string that is hashed is also passed as the order data, so the check value
            // covers exactly the bytes the SDK receives.
            String data = order.toString();
            AnzhiSDK.getInstance().pay(data, MD5.encodeToString(data + APP_SECRET));
        } catch (Exception e) {
            // A failure is only logged; pay gives its caller no sign of it.
            Log.e(TAG, "pay", e);
        }
    }

    public void showPop(boolean visible) {
        AnzhiSDK.getInstance().setPopVisible(this, visible);
    }

    public void realNameAuth() {
        // The uid is fixed, so every call sends the same player.
        AnzhiSDK.getInstance().realNameAuth("{\"uid\":\"player\"}");
    }

    /** Hands the game's area and role to the user centre. */
    public void subGameInfo(String area, String roleId) {
        try {
            JSONObject info = new JSONObject();
            // The area id, role name and level are fixed; only area and roleId come from the
            // caller.
            info.put(AnzhiSDK.GAME_AREA, area);
            info.put(AnzhiSDK.GAME_AREAID, "1");
            info.put(AnzhiSDK.ROLE_ID, roleId);
            info.put(AnzhiSDK.USER_ROLE, "warrior");
            info.put(AnzhiSDK.GAME_LEVEL, 1);
            AnzhiSDK.getInstance().subGameInfo(info.toString());
        } catch (Exception e) {
            Log.e(TAG, "subGameInfo", e);
        }
    }

    public void exitGame() {
        AnzhiSDK.getInstance().exitGame(this);
    }

    public void logout() {
        AnzhiSDK.getInstance().logout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnzhiSDK.getInstance().onStartInvoked();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with removePop in onPause, so the pop is attached only between resume and pause.
        AnzhiSDK.getInstance().addPop(this);
        AnzhiSDK.getInstance().onResumeInvoked();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnzhiSDK.getInstance().removePop(this);
        AnzhiSDK.getInstance().onPauseInvoked();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnzhiSDK.getInstance().onStopInvoked();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AnzhiSDK.getInstance().onNewIntentInvoked(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AnzhiSDK.getInstance().onActivityResultInvoked(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // The SDK is told before super.onDestroy runs.
        AnzhiSDK.getInstance().onDestoryInvoked();
        super.onDestroy();
    }
}
