/*
 * Drives AdDemoActivity through whole ad flows under Robolectric, against a local AdServer that
 * records every request it gets. Each test gets a new server in setUp, and its address becomes the
 * SDK's request base. The test then builds the demo activity with Intent extras that name ad
 * positions. Because the SDK works on its own threads, tests poll with waitFor, which keeps idling
 * the main looper, until a line appears in game.log. They then check what reached the server per
 * path through report and hits. The static helpers here are shared with AdRulesTest. Downloads are
 * completed by hand through finishDownload, since the shadow download service never runs them.
 */
package com.priravan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.priravan.sdk.ad.activity.InterstitialAzADActivity;
import com.priravan.sdk.ad.activity.WebActivity;
import com.priravan.sdk.ad.control.ApkDownloader;
import com.priravan.sdk.ad.control.InterAdDispatcher;
import com.priravan.sdk.ad.main.AzBannerAd;
import com.priravan.sdk.ad.request.BaseRequest;
import com.priravan.sdk.ad.support.ImageLoader;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.AdBannerView;
import com.priravan.sdk.ad.widget.InterstitialAdView;
import com.priravan.sdk.ad.widget.NativeExpressBannerView;
import com.priravan.sdk.ad.widget.SplashView;
import com.priravan.stubs.adserver.AdServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** The ad jobs A1 to A8, done by the example game against the ad server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdJobsTest {

    /**
     * Static so that AdRulesTest can reach it; startServer replaces it before every test.
     */
    static AdServer server;

    @Before
    public void setUp() throws Exception {
        // Must run before any activity is built, because singletons created earlier would keep the
        // old server address.
        startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A fresh ad server for each test; the SDK's singletons from earlier tests are dropped, and so
     * are FileProvider's cached roots (each test has its own storage folders, one process would not).
     * The public folders (Download) lie in the external storage, as on a device.
     */
    static void startServer() throws Exception {
        server = new AdServer();
        server.start();
        BaseRequest.setServerUrl(server.url());
        // Dropping the singletons makes the next getInstance build fresh ones, so listeners and
        // downloads from earlier tests are not carried over.
        InterAdDispatcher.mInstance = null;
        ApkDownloader.instance = null;
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        // Makes getExternalStoragePublicDirectory resolve inside the test's external storage
        // folder.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    /** A server that answers 200 and drops the line in the middle of the body, every time. */
    static String serverThatBreaksOff() throws Exception {
        // Port 0 lets the system pick a free port. The socket listens on loopback only and queues
        // up to 50 connections.
        ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    InputStream in = s.getInputStream();
                    String head = "";
                    // Reads the request head one byte at a time until the blank line that ends the
                    // headers.
                    while (!head.endsWith("\r\n\r\n")) {
                        head += (char) in.read();
                    }
                    // Matches the header case-insensitively; a request with no Content-Length is
                    // taken to have no body.
                    Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
                    // Drains the body so the whole request is consumed before the answer is
                    // written.
                    in.readNBytes(length.find() ? Integer.parseInt(length.group(1)) : 0);
                    // Promises a chunked body and sends one five-byte chunk, the start of a JSON
                    // object, without the closing zero-length chunk. The try block then closes the
                    // socket, so the client sees the stream end mid-body.
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nTransfer-Encoding: chunked\r\n\r\n5\r\n{\"COD\r\n".getBytes("US-ASCII"));
                } catch (Exception e) {
                    // Any failure, including the accept socket being closed, ends the serving
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread, so the JVM can exit while it is still blocked in accept.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    /**
     * Extras come as key, value pairs, for example demo(EXTRA_BANNER_ID, "banner-web") puts one
     * extra. An odd count throws ArrayIndexOutOfBoundsException. setup() carries the activity
     * through create, start and resume.
     */
    static ActivityController<AdDemoActivity> demo(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDemoActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(AdDemoActivity.class, intent).setup();
    }

    /** Runs the UI thread until cond holds (the SDK works on its own threads), at most 5 s. */
    static void waitFor(String what, BooleanSupplier cond) {
        // The deadline is 30000 ms after the call.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling first runs whatever the SDK's threads posted to the main looper since the
            // last pass, so the condition sees their results.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // Short sleep between passes so the background threads get time to finish their
                // network work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void waitLog(AdDemoActivity game, String line) {
        // The failure message is built once, before waiting, so it shows the log as it stood at
        // the start, not at the timeout.
        waitFor(line + " in " + game.log, () -> game.log.contains(line));
    }

    static JSONObject report(String path) throws Exception {
        // Waits up to 5000 ms for at least one hit on the path and returns the JSON body of the
        // first one. Later hits on the same path are not looked at.
        assertTrue("no report on " + path, server.await(path, 1, 5000));
        return server.hits(path).get(0).json();
    }

    /**
     * The real download service numbers downloads from 1 (the SDK counts 0 as "none"); the shadow
     * numbers them from 0, so the test takes id 0 with a download of its own first.
     */
    static void takeDownloadIdZero() {
        // The entry is only enqueued, never finished, so it stays in the list. It uses id 0, and
        // the SDK's downloads get ids from 1 on.
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        dm.enqueue(new DownloadManager.Request(Uri.parse(server.url() + "/apk/other.apk"))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "other.apk"));
    }

    /**
     * Plays the system's download service for the download of url: fetches it, stores it where the
     * SDK asked, marks it done and announces it.
     */
    static void finishDownload(String url) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Scans every entry; if several have the same URI, the last one wins.
        Cursor c = dm.query(new DownloadManager.Query());
        long id = -1;
        File file = null;
        while (c.moveToNext()) {
            if (url.equals(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)))) {
                id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
                file = new File(Uri.parse(c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
            }
        }
        c.close();
        // Fails when the URL was never enqueued; id 0 is also rejected, which is why tests call
        // takeDownloadIdZero first.
        assertTrue("not enqueued: " + url, id > 0);
        // The download service would create the destination folder; here it is created by hand
        // before writing.
        file.getParentFile().mkdirs();
        // Fetches the file over real HTTP from the server and writes it to the local path the SDK
        // asked for.
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        // The status must be SUCCESSFUL before the broadcast, because the SDK's receiver reads it
        // from the download list.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver for the completion broadcast, so the install intent is already started
        // when this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void a1Banner() throws Exception {
        // The show report is awaited before checking. The request is the first hit on AD_PATH, and
        // the server's keys for this position carry the prefixes sk- and ck-.
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_BANNER_ID, "banner-web").get();
        waitLog(game, "banner onShow");
        JSONObject ask = server.hits(AdServer.AD_PATH).get(0).json();
        assertEquals("banner-web", ask.getString("AD_AZ_POSID"));
        assertEquals(AdDemoActivity.DEFAULT_APP_KEY, ask.getString("AZ_APPKEY"));
        assertEquals("sk-banner-web", report(AdServer.SHOW_PATH).getString("AD_AZ_SHOW_KEY"));

        AdBannerView view = (AdBannerView) game.bannerBox.getChildAt(0);
        // Child 0 of the banner view is the ad image; a click on it fires the click callback and
        // the click report.
        view.getChildAt(0).performClick();
        assertTrue(game.log.contains("banner onAdClik"));
        assertEquals("ck-banner-web", report(AdServer.CLICK_PATH).getString("AD_AZ_CLICK_KEY"));

        // Child 2 is the close mark; a click on it removes the banner view from the box.
        view.getChildAt(2).performClick();
        assertTrue(game.log.contains("banner onCloseAd"));
        assertEquals(0, game.bannerBox.getChildCount());
    }

    @Test
    public void a2Splash() throws Exception {
        ActivityController<AdDemoActivity> controller = demo(AdDemoActivity.EXTRA_SPLASH_ID, "splash-web");
        AdDemoActivity game = controller.get();
        waitLog(game, "splash onShow");
        // The splash view is the second child, and the placeholder is hidden once the ad shows.
        assertTrue(game.splashBox.getChildAt(1) instanceof SplashView);
        assertEquals(View.GONE, game.splashPlaceholder.getVisibility());
        assertEquals(3, game.splash.getDelayTimes());

        // After 2 s of the 3 s delay the splash is still up; one more second closes it. So the
        // close comes at getDelayTimes seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(game.log.contains("splash onCloseAd"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game.log.contains("splash onCloseAd"));
        assertEquals(View.GONE, game.splashBox.getVisibility());

        // A tapped splash closes when the game comes back.
        game.log.clear();
        game.loadSplash("splash-web");
        waitLog(game, "splash onShow");
        ((ViewGroup) game.splashBox.getChildAt(2)).getChildAt(0).performClick();
        assertTrue(game.log.contains("splash onAdClik"));
        assertFalse(game.log.contains("splash onCloseAd"));
        // A tapped splash closes on the next resume, and only once: the second pause and resume
        // below adds no new close.
        controller.pause().resume();
        assertTrue(game.log.contains("splash onCloseAd"));
        game.log.clear();
        controller.pause().resume();
        assertFalse(game.log.contains("splash onCloseAd"));
    }

    @Test
    public void a3NativeExpress() throws Exception {
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_NATIVE_ID, "native-14").get();
        waitLog(game, "native onAdExposure");
        assertTrue(game.log.contains("native onADLoaded: 1"));
        NativeExpressBannerView view = (NativeExpressBannerView) game.nativeBox.getChildAt(0);
        assertEquals("sk-native-14", report(AdServer.SHOW_PATH).getString("AD_AZ_SHOW_KEY"));

        view.performClick();
        assertTrue(game.log.contains("native onAdClik"));
        assertEquals("ck-native-14", report(AdServer.CLICK_PATH).getString("AD_AZ_CLICK_KEY"));
    }

    @Test
    public void a4Interstitial() throws Exception {
        // Only an icon address is passed; the interstitial is opened by the demo's button.
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_INTER_ICON_URL, "http://127.0.0.1:1/none.png").get();
        game.interButton.performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(InterstitialAzADActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is run as a real activity so its view tree can be clicked.
        InterstitialAzADActivity inter = Robolectric.buildActivity(InterstitialAzADActivity.class, started).setup().get();
        InterstitialAdView view = (InterstitialAdView) shadowOf(inter).getContentView();
        ViewGroup box = (ViewGroup) view.getChildAt(0);
        // Child 0 of the box is the ad; a click reports the click with INTER_ID through the game's
        // listener and finishes the activity.
        box.getChildAt(0).performClick();
        assertTrue(game.log.contains("interstitial click id=" + AdDemoActivity.INTER_ID));
        assertTrue(inter.isFinishing());

        // The same intent builds a second instance for the close path: child 1 is the close mark.
        inter = Robolectric.buildActivity(InterstitialAzADActivity.class, started).setup().get();
        view = (InterstitialAdView) shadowOf(inter).getContentView();
        ((ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
        assertTrue(game.log.contains("interstitial close id=" + AdDemoActivity.INTER_ID));
        assertTrue(inter.isFinishing());
    }

    @Test
    public void a5ClickOpensPageOrDownloadsApk() throws Exception {
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_BANNER_ID, "banner-web").get();
        waitLog(game, "banner onShow");
        ((AdBannerView) game.bannerBox.getChildAt(0)).getChildAt(0).performClick();
        Intent page = shadowOf(game).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
        // A web ad hands its page address to WebActivity in the LOAD_URL extra.
        assertEquals(server.url() + "/page/banner.html", page.getStringExtra("LOAD_URL"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
        ViewGroup content = (ViewGroup) shadowOf(web).getContentView();
        assertEquals("详情", ((TextView) content.getChildAt(0)).getText().toString());
        // Child 0 of the page's layout is the title and child 2 is the WebView.
        android.webkit.WebView webView = (android.webkit.WebView) content.getChildAt(2);
        assertEquals(page.getStringExtra("LOAD_URL"), shadowOf(webView).getLastLoadedUrl());
        // A link into another app, its parameters in any order.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://open/level#Intent;package=com.other.game;scheme=othergame;end");
        Intent link = shadowOf(web).getNextStartedActivity();
        assertEquals("othergame://open/level", link.getDataString());
        assertEquals("com.other.game", link.getPackage());

        game.log.clear();
        game.bannerBox.removeAllViews();
        game.loadBanner("banner-download");
        waitLog(game, "banner onShow");
        // The download must get an id above 0, or finishDownload fails.
        takeDownloadIdZero();
        ((AdBannerView) game.bannerBox.getChildAt(0)).getChildAt(0).performClick();
        assertTrue(game.log.contains("banner onAdClik"));
        // A download ad starts no activity on click; it enqueues the APK instead.
        assertNull(shadowOf(game).getNextStartedActivity());
        finishDownload(server.url() + "/apk/banner-game.apk");
        // The download report is sent once the download completes, carrying this position's click
        // key.
        assertEquals("ck-banner-dl", report(AdServer.DOWNLOAD_PATH).getString("AD_AZ_CLICK_KEY"));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install prompt points at the APK through the example app's FileProvider authority.
        assertEquals("com.priravan.example.fileprovider", install.getData().getAuthority());
    }

    @Test
    public void a6ReportsCarryTheAdKeys() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A known device id is set, with debug logging on, to check that the SDK never writes it
        // to the log.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
        Logger.setDebugable(true);
        AdDemoActivity game;
        try {
            game = demo(AdDemoActivity.EXTRA_BANNER_ID, "banner-web").get();
            waitLog(game, "banner onShow");
        } finally {
            // Logging is switched off again even when loading fails, so later tests are not
            // affected.
            Logger.setDebugable(false);
        }
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains("356938035643809"));
        }
        AzBannerAd banner = game.banner;
        // The click report below carries x as 10.0, taken from this call.
        banner.setlocation(10f, 20f, "[0.0, 0.0]", "[320.0, 50.0]");
        // openAd, subErrorAd and subDownLoadAd each send one report; together with the show
        // report, that is one hit on each of the four paths checked.
        banner.openAd();
        banner.subErrorAd("image failed");
        banner.subDownLoadAd();
        for (String path : new String[] {AdServer.SHOW_PATH, AdServer.CLICK_PATH, AdServer.ERROR_PATH, AdServer.DOWNLOAD_PATH}) {
            JSONObject sent = report(path);
            assertEquals(path, "banner-web", sent.getString("AD_AZ_POSID"));
            assertEquals(path, "ck-banner-web", sent.getString("AD_AZ_CLICK_KEY"));
            assertEquals(path, "sk-banner-web", sent.getString("AD_AZ_SHOW_KEY"));
            assertEquals(path, "ext-1101", sent.getString("AD_AZ_AD_EXTRA"));
            assertEquals(path, "com.priravan.example", sent.getString("PACKAGE_NAME"));
        }
        assertEquals("image failed", report(AdServer.ERROR_PATH).getString("AD_AZ_ERR_MSG"));
        assertEquals(10.0, report(AdServer.CLICK_PATH).getJSONObject("AD_AZ_AD_COORD").getDouble("x"), 0.01);
        // The session id handed out with the ad goes along as ui_ssid.
        assertEquals("ui_ssid=ssid-1", server.hits(AdServer.SHOW_PATH).get(0).query);
    }

    @Test
    public void a7FailuresReachTheGame() throws Exception {
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_BANNER_ID, "no-such-position",
                AdDemoActivity.EXTRA_NATIVE_ID, "third-party-only").get();
        // The SDK's failure text is "code ", the code, five spaces, "msg" and the server's
        // message, run together with no space before the message.
        waitLog(game, "banner onLoadFailed: code " + AdServer.CODE_NO_POSITION + "     msgno ad for position no-such-position");
        waitLog(game, "native onAdFail: 广告错误");

        // An empty app key fails right away, before any request, so the log can be checked with no
        // waiting.
        game = demo(AdDemoActivity.EXTRA_APP_KEY, "", AdDemoActivity.EXTRA_BANNER_ID, "banner-web").get();
        assertTrue(game.log.contains("banner onLoadFailed: adid :banner-web     appkey:"));

        // Changes the manifest meta-data of the running package, and the next load reads it.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("ANZHI_AD_VERSIONS", "3.1");
        try {
            game.loadBanner("banner-web");
            fail("a wrong ANZHI_AD_VERSIONS must stop the ad");
        } catch (RuntimeException e) {
            // The SDK stops with a RuntimeException whose message starts with "Err6:" instead of
            // reporting through the callback.
            assertTrue(e.getMessage().startsWith("Err6:"));
        }
    }

    @Test
    public void a8ImagesLoadOnceAndMarksComeFromAssets() throws Exception {
        AdDemoActivity game = demo(AdDemoActivity.EXTRA_BANNER_ID, "banner-web",
                AdDemoActivity.EXTRA_SPLASH_ID, "splash-web").get();
        waitLog(game, "banner onShow");
        AdBannerView banner = (AdBannerView) game.bannerBox.getChildAt(0);
        // The banner image loads asynchronously; the other two images, checked right after, are
        // already set by then.
        waitFor("banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
        assertNotNull(((ImageView) banner.getChildAt(1)).getDrawable());
        assertNotNull(((ImageView) banner.getChildAt(2)).getDrawable());

        // A GIF is fetched as bytes for a Movie; where no Movie decodes it (as under Robolectric)
        // it is shown as a still picture.
        waitLog(game, "splash onShow");
        ImageView gif = (ImageView) ((ViewGroup) game.splashBox.getChildAt(1)).getChildAt(0);
        // Either outcome counts: a still drawable, or the software layer the SDK uses for drawing
        // the GIF itself.
        waitFor("splash gif", () -> gif.getDrawable() != null || gif.getLayerType() == View.LAYER_TYPE_SOFTWARE);
        assertFalse(server.hits("/img/ad.gif").isEmpty());

        // The PNG hit count is noted before the second load; the same count after it shows the
        // image came from the cache.
        int pngLoads = server.hits("/img/ad.png").size();
        game.bannerBox.removeAllViews();
        game.log.clear();
        game.loadBanner("banner-web");
        waitLog(game, "banner onShow");
        ImageView again = (ImageView) ((ViewGroup) game.bannerBox.getChildAt(0)).getChildAt(0);
        waitFor("cached banner image", () -> again.getDrawable() != null);
        assertEquals(pngLoads, server.hits("/img/ad.png").size());

        // An image whose download breaks off leaves no cache file to be read as the image later.
        String broken = serverThatBreaksOff() + "/img/broken.png";
        // Called directly on the test thread; it returns only after the broken download has ended.
        ImageLoader.getInstance(game).downloadBitmap(broken);
        // The cache file would be named by the URL's hashCode under this folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "anzhiusercenter_cache/" + broken.hashCode()).exists());
    }
}
