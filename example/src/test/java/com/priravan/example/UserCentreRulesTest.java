/*
 * Robolectric tests that start the example game's MainActivity against the fake market server in
 * PlayGame.server and check the rules the SDK keeps. They cover which error init reports for each
 * missing key or manifest fault, what becomes of an incompatible, unparsable or refused plugin
 * file, how HPay statuses turn into result codes, how AnzhiReceiver answers network changes, and
 * what the market protocols return. Most steps go through PlayGame's helpers: startGame, openPage,
 * click and waitCallback drive the game, and plugin() gives the calls and arguments the plugin
 * received, read back with calls() and lastArg.
 */
package com.priravan.example;

import static com.priravan.example.PlayGame.click;
import static com.priravan.example.PlayGame.openPage;
import static com.priravan.example.PlayGame.plugin;
import static com.priravan.example.PlayGame.server;
import static com.priravan.example.PlayGame.startGame;
import static com.priravan.example.PlayGame.waitCallback;
import static com.priravan.example.AdJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.arcsoft.hpay100.HPaySdkResult;
import com.priravan.plugin.loader.PluginManager;
import com.priravan.sdk.middle.manage.AgencyActivity;
import com.priravan.sdk.middle.manage.AnzhiReceiver;
import com.priravan.sdk.middle.manage.AnzhiSDK;
import com.priravan.sdk.middle.manage.AnzhiSDKExceptionHandler;
import com.priravan.sdk.middle.protocol.CheckValidProtocol;
import com.priravan.sdk.middle.protocol.ExceptionProtocol;
import com.priravan.sdk.middle.protocol.MarketJsonProtocol;
import com.priravan.sdk.middle.util.SysUtils;
import com.priravan.stubs.market.MarketServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Stream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

/** The rules the user-centre jobs rest on: init's checks, payments, plugin validity, network. */
@RunWith(RobolectricTestRunner.class)
public class UserCentreRulesTest {

    /**
     * Robolectric gives each test a new Application, so this field, the package manager shadow
     * reached through it and the PluginManager bound to it belong to one test only.
     */
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The server runs from before each test until tearDown stops it, so the codes set with
        // setCode and the requests it records are only those of the running test.
        PlayGame.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Expects init to throw with a message that begins with the code and a colon. For example, err
     * "Err1" matches "Err1: ..." but not "Err10: ...", because the colon is part of the prefix
     * that is checked.
     */
    static void assertInitFails(Activity game, String key, String secret, String err) {
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> AnzhiSDK.getInstance().init(game, key, secret, ((MainActivity) game).callBack));
        assertTrue(e.getMessage(), e.getMessage().startsWith(err + ":"));
    }

    @Test
    public void initChecksKeysAndManifest() throws Exception {
        // Each step leaves the earlier fault in place and adds one that init checks sooner, so the
        // reported code runs Err6, Err5, Err4, Err3. The test therefore needs init to check
        // AgencyActivity's declaration before its launch mode, the launch mode before the
        // meta-data, and the meta-data before the version value.
        MainActivity game = startGame().get();
        assertInitFails(game, "", MainActivity.APP_SECRET, "Err1");
        assertInitFails(game, MainActivity.APP_KEY, "", "Err2");

        PackageManager pm = app.getPackageManager();
        // This package info is the one the shadow package manager hands out, so editing its
        // applicationInfo changes what the SDK reads on the next init.
        ApplicationInfo manifest = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The keys and the rest of the manifest are still valid, so this version value alone must
        // give Err6.
        manifest.metaData.putString("ANZHIUSERCENTE_VERSIONS", "4.0.3");
        assertInitFails(game, MainActivity.APP_KEY, MainActivity.APP_SECRET, "Err6");
        // With no meta-data bundle at all, Err5 is reported instead of Err6.
        manifest.metaData = null;
        assertInitFails(game, MainActivity.APP_KEY, MainActivity.APP_SECRET, "Err5");
        // getmateString must answer null, not throw, when the application has no meta-data bundle.
        assertNull(SysUtils.getmateString(app, "ANZHI_DEBUG"));
        ComponentName agency = new ComponentName(app, AgencyActivity.class);
        ActivityInfo info = pm.getActivityInfo(agency, 0);
        // AgencyActivity with LAUNCH_MULTIPLE must give Err4. addOrUpdateActivity writes the
        // edited info back, so the change reaches the package manager.
        info.launchMode = ActivityInfo.LAUNCH_MULTIPLE;
        shadowOf(pm).addOrUpdateActivity(info);
        assertInitFails(game, MainActivity.APP_KEY, MainActivity.APP_SECRET, "Err4");
        // Once AgencyActivity is no longer declared, Err3 wins over the launch-mode fault.
        shadowOf(pm).removeActivity(agency);
        assertInitFails(game, MainActivity.APP_KEY, MainActivity.APP_SECRET, "Err3");
    }

    @Test
    public void incompatiblePluginFileStopsInit() throws Exception {
        // an installed plugin file made for another SDK line (support_ver 2)
        File plugin = new File(PluginManager.getInstance(app).getPluginPath(AnzhiSDK.PLUGIN_PKG_NAME));
        // The file must be in place before the activity is built, so that init meets it as an
        // installed plugin.
        plugin.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/plugin-support-ver-2.apk")) {
            Files.copy(in, plugin.toPath());
        }
        // setup runs create, start and resume, and with them init. The test does not wait for the
        // init callback here, because this init must never deliver it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The cast assumes the SDK has made its AnzhiSDKExceptionHandler the default handler by
        // this point. A ClassCastException here means it has not.
        AnzhiSDKExceptionHandler crashes = (AnzhiSDKExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
        waitFor("Err7 recorded", () -> crashes.getExceptionLog().contains("Err7"));
        assertFalse(plugin.exists());
        assertFalse(MainActivity.CALLBACKS.contains("3:null"));
        // ShadowProcess only records the kill, so the test goes on and can check that one happened
        // for its own pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void unparsablePluginFileStillInits() throws Exception {
        // an installed plugin file the package manager cannot parse
        File plugin = new File(PluginManager.getInstance(app).getPluginPath(AnzhiSDK.PLUGIN_PKG_NAME));
        plugin.getParentFile().mkdirs();
        // These bytes are no archive at all, yet init must finish and report success to the
        // plugin.
        Files.write(plugin.toPath(), "not an archive".getBytes());
        startGame(); // waits for the init callback
        // lastArg gives the argument as a string, so the boolean completion flag is compared as
        // "true".
        assertEquals("true", plugin().lastArg("pluginInitCompleted"));
    }

    @Test
    public void jarSignatureClosesTheArchive() throws Exception {
        // The check below lists /proc/self/fd, so this test needs a Linux JVM.
        File apk = File.createTempFile("plugin", ".apk");
        apk.deleteOnExit();
        try (InputStream in = getClass().getResourceAsStream("/plugin-support-ver-2.apk")) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The returned value is not needed. The test only checks that the file getJarSignature
        // opened has been closed once it returns.
        SysUtils.getJarSignature(apk.getPath()); // unsigned: null
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            assertFalse("archive left open", fds.anyMatch(fd -> {
                try {
                    // Each fd entry is a link to the file it holds open. Comparing with toRealPath
                    // still matches when the temp directory is reached through a symlink.
                    return Files.readSymbolicLink(fd).equals(apk.toPath().toRealPath());
                } catch (Exception e) {
                    return false; // closed meanwhile
                }
            }));
        }
    }

    /**
     * payResult's last argument has the form "payType,result". Everything after the first comma is
     * parsed as JSON, so "7,{\"RESULT_CODE\":2}" gives 2. With no comma, indexOf gives -1, and the
     * whole string is parsed.
     */
    static int hpayCode() throws Exception {
        String arg = plugin().lastArg("payResult"); // payType,result
        return new JSONObject(arg.substring(arg.indexOf(',') + 1)).getInt("RESULT_CODE");
    }

    @Test
    public void hpayStatusesMapToResultCodes() throws Exception {
        startGame().get().pay("gold", 600);
        AgencyActivity page = openPage("PAY_ACTIVITY").get();
        click("HPay"); // the order names no HPay merchant: HPay answers failed
        waitFor("HPay result", () -> plugin().lastArg("payResult") != null);
        assertEquals(AgencyActivity.PAY_FAIL, hpayCode());
        // Waits for the game's callback text starting with "6:", so the direct payResult calls
        // below do not race this first answer.
        waitCallback("6:");

        // Calling payResult directly skips HPaySdkAPI and its main-thread post, so each code can
        // be read at once. Status 1 gives PAY_SUCCESS, 2 with query true gives PAY_WAITTING, and 3
        // gives PAY_CANCLE. Above, 2 with query false gave PAY_FAIL.
        page.payResult(new HPaySdkResult(HPaySdkResult.PAY_SUCCESS, false, null));
        assertEquals(AgencyActivity.PAY_SUCCESS, hpayCode());
        page.payResult(new HPaySdkResult(HPaySdkResult.PAY_FAILED, true, null));
        assertEquals(AgencyActivity.PAY_WAITTING, hpayCode());
        page.payResult(new HPaySdkResult(HPaySdkResult.PAY_CANCEL, false, null));
        assertEquals(AgencyActivity.PAY_CANCLE, hpayCode());
    }

    @Test
    public void invalidPluginIsRefusedAndReported() throws Exception {
        server.setCode("CHECK_PLUGIN_VALID", 200); // with unsigned, empty DATA
        MainActivity game = startGame().get();
        waitFor("state report", () -> !server.requests("SUBMIT_PLUGIN_CHECK_STATE").isEmpty());
        // Only the first state report is checked, and its OLD_PLUGIN_STATE must be -2.
        assertEquals(-2, server.requests("SUBMIT_PLUGIN_CHECK_STATE").get(0).getInt("OLD_PLUGIN_STATE"));
        AnzhiSDKExceptionHandler crashes = (AnzhiSDKExceptionHandler) Thread.getDefaultUncaughtExceptionHandler();
        waitFor("recorded", () -> crashes.getExceptionLog().contains("Plugin md5 is invalid"));
        assertTrue(crashes.getExceptionLog().contains(", APP_KEY=" + MainActivity.APP_KEY));
        File file = new File(PluginManager.getInstance(app).getPluginPath(AnzhiSDK.PLUGIN_PKG_NAME));
        // The file may be deleted after the record is written, so the deletion is waited for
        // separately.
        waitFor("plugin file deleted", () -> !file.exists());

        // With the plugin refused, the login and pay pages finish as soon as they open and never
        // reach the plugin's onCreate. The exit page still offers an Exit button.
        game.login();
        assertTrue(openPage("LOGIN_ACTIVITY").get().isFinishing());
        game.pay("gold", 600);
        assertTrue(openPage("PAY_ACTIVITY").get().isFinishing());
        assertFalse(plugin().calls().contains("onCreate"));
        game.exitGame();
        openPage("EXITGAME_ACTIVITY");
        assertNotNull(plugin().button("Exit"));

        // The record is only uploaded on a later start, as a KEY_EXCEPTION request, so a second
        // startGame is needed to see it.
        startGame(); // the next start uploads the record
        waitFor("upload", () -> server.requests("KEY_EXCEPTION").stream()
                .anyMatch(r -> r.optString("EXCEPTION").contains("Plugin md5 is invalid")));
    }

    @Test
    public void pageRecreatedBeforeInitCloses() {
        // the SDK page brought back in a new process: the game has not called init yet
        Intent intent = new Intent(app, AgencyActivity.class).putExtra("EXTRA_SWITCH", true)
                .putExtra("EXTRA_SWITCH_ACTIVITY", "LOGIN_ACTIVITY");
        // create alone must finish the page, since the SDK has not been initialised in this
        // process. destroy then ends the activity within the test.
        ActivityController<AgencyActivity> page = Robolectric.buildActivity(AgencyActivity.class, intent).create();
        assertTrue(page.get().isFinishing());
        page.destroy();
    }

    /** Hands the receiver a connectivity change; returns what it did (plugin calls, service). */
    String connectivity(NetworkInfo net) throws Exception {
        // Example results: "pauseAllDownload" when the receiver only paused downloads,
        // "resumeAllDownload+<service>" when it resumed them and started a service, and "" when it
        // did nothing.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(net);
        // Drains services started earlier, so the one read at the end can only come from this
        // onReceive.
        while (shadowOf(app).getNextStartedService() != null) {
            // drop earlier starts
        }
        int before = plugin().calls().size();
        // These are the threads alive before onReceive. Any new thread named "Thread-..." is taken
        // as the receiver's worker and joined for up to 5 s, so its plugin calls are counted
        // before the list is cut.
        Set<Thread> threads = new HashSet<>(Thread.getAllStackTraces().keySet());
        // Calls onReceive directly instead of sending a broadcast, so it runs on this thread
        // before the joins.
        new AnzhiReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!threads.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(5000);
            }
        }
        Intent service = shadowOf(app).getNextStartedService();
        return String.join(",", plugin().calls().subList(before, plugin().calls().size()))
                + (service != null ? "+" + service.getComponent().getShortClassName() : "");
    }

    @Test
    public void receiverActsOnConnectivityChangesOnly() throws Exception {
        // The receiver acts only when the network differs from the last one it saw, so a repeated
        // wifi or a repeated no-network gives "". Losing the network pauses downloads without
        // starting PushService. Mobile pauses downloads and starts it, and wifi resumes them and
        // starts it.
        startGame();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        String push = "+com.priravan.sdk.middle.manage.PushService";
        assertEquals("resumeAllDownload" + push, connectivity(wifi));
        assertEquals("", connectivity(wifi));
        assertEquals("pauseAllDownload", connectivity(null));
        assertEquals("", connectivity(null));
        assertEquals("pauseAllDownload" + push, connectivity(mobile));
        assertEquals("resumeAllDownload" + push, connectivity(wifi));
    }

    @Test
    public void marketProtocolCodes() throws Exception {
        ExceptionProtocol upload = new ExceptionProtocol(app, "trace");
        server.setCode(ExceptionProtocol.KEY, 500);
        // request() returns the code the server answered, here the 500 just set for
        // ExceptionProtocol.KEY.
        assertEquals(500, upload.request());
        CheckValidProtocol check = new CheckValidProtocol(app, 4004, 1, "md5", "sign");
        // No code was set for the check, and the server answers it with MarketServer.REFUSED.
        assertEquals(MarketServer.REFUSED, check.request());
        assertEquals(Boolean.FALSE, check.getData()); // declined, so never "valid"

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        int sent = server.requests().size();
        // With no active network, request() gives CODE_NONE without sending anything, as the
        // unchanged request count shows.
        assertEquals(MarketJsonProtocol.CODE_NONE, new ExceptionProtocol(app, "trace").request());
        assertEquals(sent, server.requests().size());
    }
}
