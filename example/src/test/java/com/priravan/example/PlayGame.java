/*
 * Plays the example game's user centre against a MarketServer: init, login, Alipay pay, hiding and
 * showing the pop, exit and pause. It also supplies the static helpers that UserCentreJobsTest
 * imports. startServer must run first: it sets the shared server, points HttpEngine at it and
 * clears the AnzhiSDK and AnzhiReceiver statics and MainActivity.CALLBACKS, so each test starts
 * from scratch. The game answers through CALLBACKS lines shaped type:data, which waitCallback
 * takes out. Pages the SDK asks for arrive as started intents that openPage builds, and the
 * plugin's recorded calls are read through waitCall and lastArg.
 */
package com.priravan.example;

import static com.priravan.example.AdJobsTest.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.manage.AgencyActivity;
import com.priravan.sdk.middle.manage.AnzhiReceiver;
import com.priravan.sdk.middle.manage.AnzhiSDK;
import com.priravan.sdk.middle.net.HttpEngine;
import com.priravan.stubs.market.MarketServer;
import com.priravan.usercenter.plugin.PluginEntry;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the example game's user centre against the market server stand-in: init, login, pay
 * through Alipay, the pop, exit; prints each job's outcome. Its steps are the harness the user
 * centre tests use.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

    /**
     * Shared with UserCentreJobsTest through a static import; it is null until startServer runs.
     */
    static MarketServer server;

    /** Each test is a new process: a fresh market server the SDK is pointed at, its singletons dropped. */
    static MarketServer startServer() throws Exception {
        server = new MarketServer();
        server.start();
        HttpEngine.setMainUrl(server.url());
        // Clearing these statics, setting sConnectingType to -2 and emptying CALLBACKS keeps state
        // left by an earlier test out of this one.
        ReflectionHelpers.setStaticField(AnzhiSDK.class, "sInstance", null);
        ReflectionHelpers.setStaticField(AnzhiReceiver.class, "sConnected", null);
        AnzhiReceiver.sConnectingType = -2;
        MainActivity.CALLBACKS.clear();
        return server;
    }

    @After
    public void stopServer() {
        // Stops the server after each test in this class; UserCentreJobsTest does the same in its
        // own tearDown.
        server.stop();
    }

    /** Starts the game and waits for the SDK's init callback. */
    static ActivityController<MainActivity> startGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.EXTRA_MARKET_SERVER, server.url());
        ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, intent).setup();
        // Init answers as type 3 with data null, so callers get a game whose SDK has finished
        // init, and that line is already removed from CALLBACKS.
        waitCallback("3:null");
        return game;
    }

    /** The user-centre plugin the SDK loaded. */
    static PluginEntry plugin() {
        return (PluginEntry) PluginManager.getInstance(RuntimeEnvironment.getApplication())
                .getPluginInstance(AnzhiSDK.PLUGIN_PKG_NAME);
    }

    /** Opens the AgencyActivity page the SDK or the plugin asked for (on its own thread maybe). */
    static ActivityController<AgencyActivity> openPage(String page) {
        // The one-slot array lets the lambda keep the intent it found, so it can be used after
        // waitFor returns.
        Intent[] next = new Intent[1];
        // Each poll takes one intent off the application's queue, so an older unrelated start
        // would be taken here and then fail the page check below.
        waitFor(page + " started", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity()) != null);
        // The page is named by the EXTRA_SWITCH_ACTIVITY extra; any other started intent fails the
        // test and shows what was started.
        if (!page.equals(next[0].getStringExtra("EXTRA_SWITCH_ACTIVITY"))) {
            fail("started " + next[0]);
        }
        return Robolectric.buildActivity(AgencyActivity.class, next[0]).setup();
    }

    /** Clicks a button of the plugin's shown page. */
    static void click(String word) {
        assertNotNull("button " + word + " in " + plugin().calls(), plugin().button(word));
        plugin().button(word).performClick();
        // Idling the main looper runs whatever the click posted before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a game callback "type:data" whose text starts with prefix; returns it. */
    static String waitCallback(String prefix) {
        String[] found = new String[1];
        // The message is built when the wait begins, so on timeout it shows CALLBACKS as it was
        // then, not at the end.
        waitFor("callback " + prefix + " in " + MainActivity.CALLBACKS, () -> {
            for (String line : MainActivity.CALLBACKS) {
                if (line.startsWith(prefix)) {
                    found[0] = line;
                    return true;
                }
            }
            return false;
        });
        // Removing the matched line means a later wait on the same prefix can only match a new
        // callback.
        MainActivity.CALLBACKS.remove(found[0]);
        return found[0];
    }

    /** Waits until the plugin was called by that name. */
    static void waitCall(String name) {
        waitFor(name + " in " + plugin().calls(), () -> plugin().calls().contains(name));
    }

    private static void outcome(String job, String result) {
        System.out.println("PlayGame " + job + ": " + result);
    }

    @Test
    public void play() throws Exception {
        startServer();
        ActivityController<MainActivity> game = startGame();
        MainActivity activity = game.get();
        // Waits for the SDK_PLUGIN_UPDATE request so that the init outcome is printed only after
        // that check has been sent.
        waitFor("plugin checks", () -> !server.requests("SDK_PLUGIN_UPDATE").isEmpty());
        outcome("init", "plugin loaded for " + plugin().lastArg("setAppKey")
                + "; its validity and update checks were asked and declined (no signing key)");

        activity.login();
        openPage("LOGIN_ACTIVITY");
        click("Login");
        outcome("login", waitCallback("0:"));

        // No PayTask result is set before the AlipayV2 click, so the answer is a type 6 callback;
        // m4 sets a 9000 result and gets type 2.
        activity.pay("gold", 600);
        openPage("PAY_ACTIVITY");
        click("AlipayV2");
        outcome("pay (Alipay, nothing paid)", waitCallback("6:"));

        activity.showPop(false);
        waitCall("hidePop");
        activity.showPop(true);
        waitCall("showPop");
        outcome("pop", "addPop " + plugin().lastArg("addPop") + ", hidden and shown again");

        activity.exitGame();
        openPage("EXITGAME_ACTIVITY");
        click("Exit");
        outcome("exit", waitCallback("4:"));
        // The pause is what should lead to removePop, so it comes after the exit callback and
        // before the wait for that call.
        game.pause();
        waitCall("removePop");
        outcome("pop removed", "on pause");
        game.stop().destroy();
    }
}
