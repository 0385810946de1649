/*
 * Covers the user-centre jobs one test at a time, each on a fresh game: setUp starts a new
 * MarketServer through PlayGame.startServer and waits for init, and tearDown stops the server.
 * Tests call MainActivity's SDK methods, open the AgencyActivity pages the SDK asks for and press
 * the plugin's buttons. They then check the plugin's recorded calls and last arguments, and the
 * type:data callbacks the game received. Some tests also inspect the requests that reached the
 * server, the services and activities started on the application's shadow, and the alarm and
 * foreground state of the services.
 */
package com.priravan.example;

import static com.priravan.example.PlayGame.click;
import static com.priravan.example.PlayGame.openPage;
import static com.priravan.example.PlayGame.plugin;
import static com.priravan.example.PlayGame.server;
import static com.priravan.example.PlayGame.startGame;
import static com.priravan.example.PlayGame.waitCall;
import static com.priravan.example.PlayGame.waitCallback;
import static com.priravan.example.AdJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.alipay.sdk.app.PayTask;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.manage.AgencyActivity;
import com.priravan.sdk.middle.manage.AnzhiSDK;
import com.priravan.sdk.middle.manage.CommReceiver;
import com.priravan.sdk.middle.manage.DaemonService;
import com.priravan.sdk.middle.manage.PushService;
import com.priravan.sdk.middle.util.MD5;
import com.priravan.usercenter.plugin.PluginEntry;
import com.unionpay.uppay.PayActivity;

import java.io.File;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The user-centre jobs M1 to M11 (M7: CrashLogTest), done by the example game. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreJobsTest {

    /**
     * The application's shadow holds the services and activities started outside the game
     * activity, which several tests read.
     */
    final Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> game;

    @Before
    public void setUp() throws Exception {
        PlayGame.startServer();
        // startGame returns only after the init callback, so every test begins with the plugin
        // already loaded.
        game = startGame();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    String pluginPath() {
        return PluginManager.getInstance(app).getPluginPath(AnzhiSDK.PLUGIN_PKG_NAME);
    }

    @Test
    public void m1InitLoadsPluginAndStartsPush() {
        // The plugin file's path comes from PluginManager, and m8 hashes the same file.
        assertTrue(new File(pluginPath()).exists()); // copied from the game's assets
        PluginEntry plugin = plugin();
        assertEquals(MainActivity.APP_KEY, plugin.lastArg("setAppKey"));
        assertEquals(MainActivity.APP_SECRET, plugin.lastArg("setAppSecret"));
        assertEquals("4.0.4", plugin.lastArg("setJarVersionName"));
        assertEquals("true", plugin.lastArg("pluginInitCompleted"));
        // getNextStartedService takes the oldest service start not yet taken, so PushService has
        // to be the first one started during init.
        Intent push = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), push.getComponent().getClassName());
        assertTrue(push.getBooleanExtra("EXTRA_RESET", false));
    }

    @Test
    public void m2LoginAndCancel() throws Exception {
        game.get().login();
        openPage("LOGIN_ACTIVITY");
        assertEquals(game.get().toString(), plugin().lastArg("setGameActivity"));
        click("Login");
        // substring(2) drops the "0:" prefix so the rest parses as the login JSON.
        JSONObject login = new JSONObject(waitCallback("0:").substring(2));
        assertEquals(1, login.getInt("code"));
        assertTrue(login.getString("uid").startsWith("player-"));

        // A second login ended with Cancel answers as type 7 rather than 0.
        game.get().login();
        openPage("LOGIN_ACTIVITY");
        click("Cancel");
        waitCallback("7:");
    }

    @Test
    public void m3Logout() {
        game.get().logout();
        // Logout answers as type 1, and its data must mention logout.
        assertTrue(waitCallback("1:").contains("logout"));
    }

    @Test
    public void m4PayThroughAlipay() {
        game.get().pay("gold", 600);
        ActivityController<AgencyActivity> page = openPage("PAY_ACTIVITY");
        assertTrue(page.get().getIntent().getStringExtra("PAY_DATA").contains("\"gold\""));
        // The result is set before the click so the Alipay path picks it up; status 9000 leads to
        // a type 2 callback with payType 1, and the page then finishes.
        PayTask.setNextResult("resultStatus={9000};memo={};result={\"success\":\"true\"}");
        click("Alipay");
        String paid = waitCallback("2:");
        assertTrue(paid, paid.contains("\"payType\":1") && paid.contains("gold"));
        assertTrue(page.get().isFinishing());
    }

    @Test
    public void m5PopFollowsTheLiveActivity() {
        MainActivity activity = game.get();
        // addPop is called once the game activity is up, and its argument is that activity.
        waitCall("addPop");
        assertEquals(activity.toString(), plugin().lastArg("addPop"));
        activity.showPop(false);
        waitCall("hidePop");
        activity.showPop(true);
        waitCall("showPop");
        game.pause();
        waitCall("removePop");

        // Once the activity is finishing, the showPop(false) below must not reach the plugin; the
        // logout callback marks the point at which that request has been handled, and hidePop must
        // still have been called only once.
        activity.finish();
        activity.showPop(false);
        activity.logout(); // queued behind it on the SDK's one worker
        waitCallback("1:");
        assertEquals(1, plugin().calls().stream().filter("hidePop"::equals).count());
    }

    @Test
    public void m6ExitRealNameGameInfoClose() {
        MainActivity activity = game.get();
        // Cancelling the exit page answers as type 5, while confirming it in PlayGame answers as
        // type 4.
        activity.exitGame();
        openPage("EXITGAME_ACTIVITY");
        click("Cancel");
        waitCallback("5:");

        activity.subGameInfo("area 1", "role-7");
        // The plugin receives the game info as JSON that includes the role id.
        assertTrue(plugin().lastArg("subGameInfo").contains("\"roleId\":\"role-7\""));

        activity.realNameAuth();
        ActivityController<AgencyActivity> page = openPage("REALNAME_ACTIVITY");
        assertEquals("{\"uid\":\"player\"}", plugin().lastArg("realNameAuth"));
        // closeSDKActivity must finish the open real-name page without any callback to the game.
        AnzhiSDK.getInstance().closeSDKActivity();
        assertTrue(page.get().isFinishing());

        activity.realNameAuth();
        openPage("REALNAME_ACTIVITY");
        // Confirming on the real-name page answers as type 8.
        click("Confirm");
        assertTrue(waitCallback("8:").contains("confirmed"));
    }

    @Test
    public void m8PluginChecks() throws Exception {
        // validity and update asked with the plugin's version and hash; the server declines both
        waitFor("both checks", () -> !server.requests("SDK_PLUGIN_UPDATE").isEmpty()
                && !server.requests("CHECK_PLUGIN_VALID").isEmpty());
        // The hash is taken from the plugin file on disk; both check requests must carry it,
        // plugin version 1 and jar version 4004.
        String md5 = MD5.encodeToString(new File(pluginPath()));
        for (String key : new String[] {"CHECK_PLUGIN_VALID", "SDK_PLUGIN_UPDATE"}) {
            JSONObject asked = server.requests(key).get(0);
            assertEquals(md5, asked.getString("SDK_MD5"));
            assertEquals(1, asked.getInt("SDK_PLUGIN_VERSION"));
            assertEquals(4004, asked.getInt("SDK_JAR_VERSION"));
        }
        // Waits for showNoticeBeforeLogin so that login is asked only after init has reached that
        // call.
        waitCall("showNoticeBeforeLogin");
        game.get().login();
        AgencyActivity page = openPage("LOGIN_ACTIVITY").get();
        assertNotNull(plugin().button("Login")); // a declined check leaves the plugin usable

        page.submitPluginDownState(2, "new-md5", 5); // the plugin's download state report
        waitFor("state report", () -> !server.requests("SUBMIT_PLUGIN_CHECK_STATE").isEmpty());
        JSONObject state = server.requests("SUBMIT_PLUGIN_CHECK_STATE").get(0);
        // The arguments map as new-md5 to NEW_PLUGIN_MD5 and 5 to OLD_PLUGIN_STATE, while
        // OLD_PLUGIN_MD5 is the loaded file's hash rather than an argument.
        assertEquals(md5, state.getString("OLD_PLUGIN_MD5"));
        assertEquals("new-md5", state.getString("NEW_PLUGIN_MD5"));
        assertEquals(5, state.getInt("OLD_PLUGIN_STATE"));

        // reload on the plugin's request: a new instance, set up, and the login page again
        PluginEntry old = plugin();
        // doloadPlugin is reached through reflection; the reload must start an activity with
        // RELOAD_PLUGIN set and leave plugin() returning a different PluginEntry that has been
        // given the app key again.
        ReflectionHelpers.callInstanceMethod(AnzhiSDK.getInstance(), "doloadPlugin");
        Intent[] reload = new Intent[1];
        waitFor("reload", () -> (reload[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertTrue(reload[0].getBooleanExtra("RELOAD_PLUGIN", false));
        assertNotSame(old, plugin());
        assertEquals(MainActivity.APP_KEY, plugin().lastArg("setAppKey"));
    }

    @Test
    public void m9BroadcastsReachThePlugin() {
        // A package addition reaches the plugin as onPackageAdded, with the package name and a
        // false flag.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other.game")));
        waitCall("onPackageAdded");
        assertEquals("com.other.game,false", plugin().lastArg("onPackageAdded"));
        // A removal with EXTRA_REPLACING true reaches the plugin both as onPackageRemove and as
        // onPackageAdded with true, so the wait watches the added call change to true.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.other.game"))
                .putExtra(Intent.EXTRA_REPLACING, true));
        waitFor("replaced", () -> "com.other.game,true".equals(plugin().lastArg("onPackageAdded")));
        assertEquals("com.other.game,true", plugin().lastArg("onPackageRemove"));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made active before the broadcast, so the connectivity
        // change is seen with a network up and leads to resumeAllDownload.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitCall("resumeAllDownload");

        // The broadcast is sent to CommReceiver explicitly, and its action must reach the plugin
        // as the argument of startBroadcast.
        app.sendBroadcast(new Intent("com.priravan.example.NOTICE").setClass(app, CommReceiver.class));
        waitFor("forwarded", () -> "com.priravan.example.NOTICE".equals(plugin().lastArg("startBroadcast")));
    }

    @Test
    public void m10PushAndDaemonServices() {
        // Reuses the PushService start intent queued during init to build the service.
        Intent start = shadowOf(app).getNextStartedService();
        long before = System.currentTimeMillis();
        ServiceController<PushService> push = Robolectric.buildService(PushService.class, start).create()
                .startCommand(0, 1);
        waitCall("startPush");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        waitFor("alarm", () -> shadowOf(alarms).peekNextScheduledAlarm() != null);
        long at = shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs() - before;
        // The alarm must fall 2 minutes after the start: the lower bound is 120000 ms after
        // before, and the upper bound adds the time elapsed since then, so 30 ms elapsed allows
        // 120000 to 120030.
        assertTrue("re-armed in " + at, at >= 120_000 && at <= 120_000 + System.currentTimeMillis() - before);
        push.destroy();

        // OPTION_DOWNLOAD with app id 42 must reach the plugin as startAnzhiService with the
        // argument "42".
        ServiceController<DaemonService> daemon = Robolectric.buildService(DaemonService.class,
                new Intent(app, DaemonService.class).putExtra(DaemonService.EXTRA_OPT, DaemonService.OPTION_DOWNLOAD)
                        .putExtra(DaemonService.EXTRA_DOWNLOAD_APP_ID, 42L)).create().startCommand(0, 1);
        assertEquals("42", plugin().lastArg("startAnzhiService"));
        Notification note = new Notification.Builder(app, "downloads").setContentTitle("download").build();
        // withIntent swaps the controller's intent, so the same service gets a second and a third
        // start (ids 2 and 3): foreground with notification 9, then stopped.
        daemon.withIntent(new Intent().putExtra(DaemonService.EXTRA_OPT, DaemonService.OPTION_START_FOREGROUND)
                .putExtra(DaemonService.EXTRA_NOTI_ID, 9).putExtra(DaemonService.EXTRA_NOTIFICATION, note))
                .startCommand(0, 2);
        assertEquals(9, shadowOf(daemon.get()).getLastForegroundNotificationId());
        daemon.withIntent(new Intent().putExtra(DaemonService.EXTRA_OPT, DaemonService.OPTION_STOP_FOREGROUND))
                .startCommand(0, 3);
        assertTrue(shadowOf(daemon.get()).isForegroundStopped());
        daemon.destroy();
    }

    @Test
    public void m11AgencyActivityForwardsToPlugin() {
        game.get().pay("gems", 100);
        ActivityController<AgencyActivity> page = openPage("PAY_ACTIVITY");
        AgencyActivity activity = page.get();
        // Building the page must have forwarded its setup and lifecycle calls to the plugin.
        assertTrue(plugin().calls().containsAll(Arrays.asList(
                "setActivity", "setHandler", "onCreate", "getRootView", "onStart", "onResume")));
        activity.onWindowFocusChanged(true);
        assertEquals("true", plugin().lastArg("onWindowFocusChanged"));
        long now = SystemClock.uptimeMillis();
        // MotionEvent.ACTION_DOWN is 0, which is why the forwarded dispatchTouchEvent argument
        // must be "0".
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals("0", plugin().lastArg("dispatchTouchEvent"));

        // UnionPay answers through onActivityResult (nothing paid)
        click("UnionPay");
        // The UnionPay button starts PayActivity for a result; the test builds it and feeds its
        // result back, and the page forwards that as onActivityResult starting with the request
        // code, while the game gets a type 6 cancel.
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        PayActivity union = Robolectric.buildActivity(PayActivity.class, asked.intent).setup().get();
        shadowOf(activity).receiveResult(asked.intent, shadowOf(union).getResultCode(), shadowOf(union).getResultIntent());
        assertTrue(plugin().lastArg("onActivityResult").startsWith(asked.requestCode + ","));
        assertTrue(waitCallback("6:").contains("cancel"));
        // Taking the page through pause, stop and destroy must forward all three calls to the
        // plugin.
        page.pause().stop().destroy();
        assertTrue(plugin().calls().containsAll(Arrays.asList("onPause", "onStop", "onDestroy")));

        // a key: back cancels the login page, and the answer reaches the game
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        game.get().login();
        ActivityController<AgencyActivity> login = openPage("LOGIN_ACTIVITY");
        login.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // The back key must be forwarded as both dispatchKeyEvent and onKeyDown, and, like Cancel,
        // it ends with a type 7 callback.
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BACK), plugin().lastArg("dispatchKeyEvent"));
        assertEquals(String.valueOf(KeyEvent.KEYCODE_BACK), plugin().lastArg("onKeyDown"));
        waitCallback("7:");
    }
}
