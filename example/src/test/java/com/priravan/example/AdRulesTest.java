/*
 * Checks the rules beneath the ad flows in AdJobsTest: how loads fail, how download ads differ
 * from web ads, which native layout is used, how download state is read, and how listeners are
 * kept. It reuses AdJobsTest's server and helpers, and startServer runs before each test. @Config
 * installs StatusDownloadManager for the whole class, because the SDK asks the download list for
 * entries by status, and the stock shadow does not filter by status. Some tests build SDK classes
 * such as AppDownloader, RingBuffer and InterAdDispatcher directly instead of going through the
 * demo activity.
 */
package com.priravan.example;

import static com.priravan.example.AdJobsTest.demo;
import static com.priravan.example.AdJobsTest.server;
import static com.priravan.example.AdJobsTest.waitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;

import com.priravan.sdk.ad.control.AppDownloader;
import com.priravan.sdk.ad.control.InterAdDispatcher;
import com.priravan.sdk.ad.main.AzBannerAd;
import com.priravan.sdk.ad.manage.AnzhiAdCallBack;
import com.priravan.sdk.ad.request.BaseRequest;
import com.priravan.sdk.ad.widget.AdBannerView;
import com.priravan.sdk.ad.widget.NativeExpressSideImageView;
import com.priravan.sdk.ad.widget.NativeExpressSingleImageView;
import com.priravan.sdk.ad.widget.NativeExpressStackedView;
import com.priravan.sdk.ad.widget.RingBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The rules the ad jobs rest on: failure paths, web vs download ads, layouts, downloads, fan-out. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdRulesTest.StatusDownloadManager.class)
public class AdRulesTest {

    /** The system's download list, filtered by status as the real service filters it. */
    @Implements(DownloadManager.class)
    public static class StatusDownloadManager extends ShadowDownloadManager {
        /**
         * Returns a new cursor with only four columns: id, URI, local URI and status. A reader
         * that asks for any other column gets index -1.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Reads the query's private status filter by reflection. Null means no filter was set,
            // and then every entry is returned.
            Integer flags = ReflectionHelpers.getField(query, "mStatusFlags");
            String[] columns = {DownloadManager.COLUMN_ID, DownloadManager.COLUMN_URI, DownloadManager.COLUMN_LOCAL_URI, DownloadManager.COLUMN_STATUS};
            MatrixCursor out = new MatrixCursor(columns);
            Cursor all = super.query(query);
            while (all.moveToNext()) {
                int status = all.getInt(all.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Status values are bit flags: a filter of STATUS_PENDING | STATUS_RUNNING (1 | 2
                // = 3) keeps a running entry (2) and drops a successful one (8).
                if (flags == null || (flags & status) != 0) {
                    out.addRow(new Object[] {all.getLong(all.getColumnIndex(DownloadManager.COLUMN_ID)),
                            all.getString(all.getColumnIndex(DownloadManager.COLUMN_URI)),
                            all.getString(all.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)), status});
                }
            }
            // The shadow's cursor is closed here, since only the copied rows are handed out.
            all.close();
            return out;
        }
    }

    @Before
    public void setUp() throws Exception {
        AdJobsTest.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadFailsWithoutPositionNetworkOrServer() throws Exception {
        AdDemoActivity game = demo().get();
        // An empty position fails at once, on the calling thread, with exactly one log line and no
        // request.
        game.loadBanner("");
        assertEquals(Arrays.asList("banner onLoadFailed: banner adid is null"), game.log);

        // No network: nothing is sent.
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The old network info is kept so it can be put back further down.
        shadowOf(cm).setActiveNetworkInfo(null);
        game.loadNative("native-14", 0);
        waitLog(game, "native onAdFail: code -1     msg网络连接异常，请稍后重试");
        // Checked after the failure is logged; a request sent before the failure would show up
        // here.
        assertTrue(server.hits().isEmpty());

        // A position with no ad at all, neither its own nor a third party's.
        shadowOf(cm).setActiveNetworkInfo(network);
        // The server has no ad for "no-ads", its own or a third party's, so the SDK's general
        // ad-failure text is logged.
        game.loadBanner("no-ads");
        waitLog(game, "banner onLoadFailed: 广告错误");

        // The server cannot be reached: no answer, no code.
        server.stop();
        game.loadBanner("banner-web");
        // With the server stopped there is no answer, so the code is -1 and the message after
        // "msg" is empty.
        waitLog(game, "banner onLoadFailed: code -1     msg");
        assertFalse(game.log.contains("banner onShow"));

        // The answer breaks off in its body: one failure, told on the game's thread.
        BaseRequest.setServerUrl(AdJobsTest.serverThatBreaksOff());
        List<String> failures = new ArrayList<String>();
        // Built with its own callback instead of the demo's, so this test can record which thread
        // reports the failure.
        new AzBannerAd(game, AdDemoActivity.DEFAULT_APP_KEY, "banner-web", new AnzhiAdCallBack() {
            public void onLoadFailed(String msg) {
                // Each entry starts with true or false for whether the call came on the main
                // looper's thread.
                failures.add(Looper.getMainLooper().isCurrentThread() + " " + msg);
            }

            public void onShow() {
            }

            public void onCloseAd() {
            }

            public void onAdClik() {
            }
        }, game.bannerBox).loadAd();
        AdJobsTest.waitFor("the failure", () -> !failures.isEmpty());
        // Exactly one entry: a body that breaks off gives a single failure, told on the main
        // thread, with the same text as an unreachable server.
        assertEquals(Arrays.asList("true code -1     msg"), failures);
    }

    @Test
    public void downloadAdsDownloadAndWebAdsOpenAPage() throws Exception {
        ActivityController<AdDemoActivity> controller = demo(AdDemoActivity.EXTRA_SPLASH_ID, "splash-download",
                AdDemoActivity.EXTRA_NATIVE_ID, "native-15");
        AdDemoActivity game = controller.get();
        // Called before the ads load, so the APKs enqueued by the clicks get ids from 1 on.
        AdJobsTest.takeDownloadIdZero();
        waitLog(game, "splash onShow");
        waitLog(game, "native onAdExposure");
        // A tapped download splash closes at once; no page opens, the APK is enqueued.
        ((ViewGroup) game.splashBox.getChildAt(1)).getChildAt(0).performClick();
        // The log from the click on holds just the click and the close, in that order.
        assertEquals(Arrays.asList("splash onAdClik", "splash onCloseAd"),
                game.log.subList(game.log.indexOf("splash onAdClik"), game.log.size()));
        controller.pause().resume();
        // The close already came with the tap, so resuming adds no second one.
        assertEquals(1, Collections.frequency(game.log, "splash onCloseAd"));
        game.nativeBox.getChildAt(0).performClick();
        assertTrue(game.log.contains("native onAdClik"));
        // Neither download ad started an activity.
        assertNull(shadowOf(game).getNextStartedActivity());
        Map<String, Long> enqueued = downloads(game);
        assertTrue(enqueued.containsKey(server.url() + "/apk/splash-game.apk"));
        assertTrue(enqueued.containsKey(server.url() + "/apk/native-game.apk"));

        // A download that fails ends quietly: no install prompt.
        long id = enqueued.get(server.url() + "/apk/splash-game.apk");
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // Marked failed, then announced as complete.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_FAILED);
        game.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // No install activity is started for a failed download.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    private static Map<String, Long> downloads(Context context) {
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Map<String, Long> map = new HashMap<String, Long>();
        // Unfiltered query, so every entry is listed. If a URI appears twice, its last row's id is
        // kept.
        Cursor c = dm.query(new DownloadManager.Query());
        while (c.moveToNext()) {
            map.put(c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)), c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
        }
        c.close();
        return map;
    }

    @Test
    public void nativeLayoutFollowsTheServedAdType() throws Exception {
        AdDemoActivity game = demo().get();
        String[] positions = {"native-15", "native-16", "native-17"};
        Class<?>[] layouts = {NativeExpressSideImageView.class, NativeExpressStackedView.class, NativeExpressSingleImageView.class};
        for (int i = 0; i < positions.length; i++) {
            game.log.clear();
            // The express type the game passes does not choose the layout; the ad's type does.
            game.loadNative(positions[i], 14);
            waitLog(game, "native onAdExposure");
            assertSame(layouts[i], game.nativeBox.getChildAt(0).getClass());
        }
    }

    @Test
    public void bannerWithoutRootViewGetsItsOwnWindow() throws Exception {
        AdDemoActivity game = demo().get();
        // No root view is given, so the SDK makes its own.
        game.loadFloatingBanner("banner-web", -2, -2);
        waitLog(game, "banner onShow");
        ViewGroup root = game.banner.getRootView();
        shadowOf(Looper.getMainLooper()).idle();
        // Attached to a window with no ViewGroup parent, so the banner has a window of its own.
        assertTrue(root.isAttachedToWindow());
        assertFalse(root.getParent() instanceof ViewGroup);
        AdBannerView view = (AdBannerView) root.getChildAt(0);
        // Closing detaches that window as well as telling the game.
        view.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(root.isAttachedToWindow());
        assertTrue(game.log.contains("banner onCloseAd"));
    }

    @Test
    public void downloadStateComesFromTheSystemsList() throws Exception {
        AdDemoActivity game = demo().get();
        // Keeps id 0 out of the SDK's way, so checkAndDown's id can be told apart from "none".
        AdJobsTest.takeDownloadIdZero();
        AppDownloader downloader = new AppDownloader(game);
        String url = server.url() + "/apk/game.apk";
        // An address never enqueued reports DOWNLOAD_STATUS_PAUSED.
        assertEquals(AppDownloader.DOWNLOAD_STATUS_PAUSED, downloader.getDownloadState(url));
        long id = downloader.checkAndDown(url);
        assertTrue(id > 0);

        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(dm).getRequest(id);
        // Each row pairs a status set on the system's entry with the state getDownloadState must
        // report for it; failed maps to paused.
        int[][] states = {{DownloadManager.STATUS_PENDING, AppDownloader.DOWNLOAD_STATUS_WAITING},
                {DownloadManager.STATUS_RUNNING, AppDownloader.DOWNLOAD_STATUS_RUNNING},
                {DownloadManager.STATUS_FAILED, AppDownloader.DOWNLOAD_STATUS_PAUSED},
                {DownloadManager.STATUS_SUCCESSFUL, AppDownloader.DOWNLOAD_STATUS_SUCCESSFUL}};
        for (int[] state : states) {
            shadowOf(request).setStatus(state[0]);
            assertEquals(state[1], downloader.getDownloadState(url));
        }
        // Only the very same address matches.
        assertEquals(AppDownloader.DOWNLOAD_STATUS_PAUSED, downloader.getDownloadState(url + "?again"));
    }

    @Test
    public void checkAndDownActsOnTheState() throws Exception {
        AdDemoActivity game = demo().get();
        AdJobsTest.takeDownloadIdZero();
        AppDownloader downloader = new AppDownloader(game);
        String url = server.url() + "/apk/game.apk";
        DownloadManager dm = (DownloadManager) game.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first call enqueues the APK and returns its id.
        long id = downloader.checkAndDown(url);

        // Running or waiting in the queue: a toast, no second download.
        for (int status : new int[] {DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PENDING}) {
            shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
            // -1 means nothing was enqueued; the count of 2 is the id-0 entry plus this one.
            assertEquals(-1, downloader.checkAndDown(url));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("软件正在下载", ShadowToast.getTextOfLatestToast());
            assertEquals(2, shadowOf(dm).getRequestCount());
        }

        // Done, but no installable APK where it was stored: the entry is removed, the APK fetched
        // again, and the new download's id returned.
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        int before = shadowOf(dm).getRequestCount();
        // The old entry is removed and a new one enqueued, so the count stays the same and the id
        // grows.
        assertTrue(downloader.checkAndDown(url) > id);
        assertNull(shadowOf(dm).getRequest(id));
        assertEquals(before, shadowOf(dm).getRequestCount());
    }

    @Test
    public void ringBufferRemovesEveryMatch() {
        // Two matches side by side.
        RingBuffer<String> buffer = new RingBuffer<String>(5);
        for (String s : new String[] {"a", "b", "b", "c"}) {
            buffer.offer(s);
        }
        assertTrue(buffer.remove("b"));
        assertEquals(2, buffer.size());
        assertEquals("c", buffer.get(1));

        // Two matches in the part before the wrap of a full buffer: a, q, a, r, s from slot 2 on.
        buffer = new RingBuffer<String>(5);
        // Seven offers into five slots push out the first two p's. Removing both a's then leaves
        // q, r, s at indexes 0 to 2.
        for (String s : new String[] {"p", "p", "a", "q", "a", "r", "s"}) {
            buffer.offer(s);
        }
        assertTrue(buffer.remove("a"));
        assertEquals(Arrays.asList("q", "r", "s"), Arrays.asList(buffer.get(0), buffer.get(1), buffer.get(2)));
    }

    @Test
    public void interstitialAnswerReachesEveryListener() {
        List<String> got = new ArrayList<String>();
        InterAdDispatcher dispatcher = InterAdDispatcher.getInstance();
        // Sent before any listener is added; it reaches no one, as got shows.
        dispatcher.callback(5, 1, null, null);
        // A null listener is accepted, and nothing is called for it.
        dispatcher.addCalls(null);
        dispatcher.addCalls((id, type, view, event) -> got.add("a" + id + ":" + type));
        dispatcher.addCalls((id, type, view, event) -> got.add("b" + id + ":" + type));
        dispatcher.callback(5, 1, null, null);
        dispatcher.callback(5, 2, null, null);
        // Every answer reaches each listener in the order they were added, before the next answer
        // is sent.
        assertEquals(Arrays.asList("a5:1", "b5:1", "a5:2", "b5:2"), got);
    }
}
