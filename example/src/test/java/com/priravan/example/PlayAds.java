/*
 * Drives the example game's AdDemoActivity against the AdServer started by AdJobsTest, running the
 * ad jobs in a fixed order and printing each outcome instead of stopping at the first failure.
 * Each job is a Callable run by job, which adds the job's name to failed on any Throwable. play
 * asserts once, at the end, that failed is empty, so a single run reports every job. All jobs
 * share one game activity and the server's hit list, so later jobs depend on what earlier ones
 * left behind, such as the page started by the banner tap and the reports counted in A6.
 */
package com.priravan.example;

import static com.priravan.example.AdJobsTest.server;
import static com.priravan.example.AdJobsTest.waitFor;
import static com.priravan.example.AdJobsTest.waitLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.priravan.sdk.ad.activity.InterstitialAzADActivity;
import com.priravan.sdk.ad.activity.WebActivity;
import com.priravan.sdk.ad.widget.AdBannerView;
import com.priravan.stubs.adserver.AdServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the example game's ad screen against the ad server stand-in and prints what each ad job
 * (A1 to A8) gave. Not a *Test: run it with -Dtest=PlayAds.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayAds {

    /**
     * Holds the names of the jobs that threw; it is checked only after the server has been
     * stopped.
     */
    private final List<String> failed = new ArrayList<String>();
    /**
     * The single activity every job acts on; it is set in play before playJobs runs.
     */
    private AdDemoActivity game;

    @Test
    public void play() throws Exception {
        // startServer fills AdJobsTest's static server, which this class reads through the static
        // import.
        AdJobsTest.startServer();
        System.out.println("ad server stand-in at " + server.url());
        try {
            // The extras give the activity the server URL, the position ids it loads at start and
            // an interstitial icon URL served by the same server.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdDemoActivity.class)
                    .putExtra(AdDemoActivity.EXTRA_AD_SERVER, server.url())
                    .putExtra(AdDemoActivity.EXTRA_BANNER_ID, "banner-web")
                    .putExtra(AdDemoActivity.EXTRA_SPLASH_ID, "splash-web")
                    .putExtra(AdDemoActivity.EXTRA_NATIVE_ID, "native-14")
                    .putExtra(AdDemoActivity.EXTRA_INTER_ICON_URL, server.url() + "/img/ad.gif");
            // setup runs create, start and resume, so the activity is already loading its ads when
            // the first job waits on its log.
            game = Robolectric.buildActivity(AdDemoActivity.class, intent).setup().get();
            playJobs();
        } finally {
            // The finally block prints the ad report hits and stops the server even if building
            // the activity throws.
            System.out.println("reports the server received:");
            for (AdServer.Hit hit : server.hits()) {
                // Only hits under AD_PATH are printed, which leaves out the image and apk fetches.
                if (hit.path.startsWith(AdServer.AD_PATH + "/")) {
                    System.out.println("  " + hit);
                }
            }
            server.stop();
        }
        // The assertion comes after the finally block, so the server is stopped whether or not a
        // job failed.
        assertTrue("jobs failed: " + failed, failed.isEmpty());
    }

    private void playJobs() {
        // Child 0 of the banner is tapped as its body and child 2 as its close mark; the body tap
        // starts the page that the next job reads.
        job("A1 banner", () -> {
            waitLog(game, "banner onShow");
            AdBannerView banner = (AdBannerView) game.bannerBox.getChildAt(0);
            banner.getChildAt(0).performClick();
            banner.getChildAt(2).performClick();
            assertTrue(game.log.contains("banner onAdClik"));
            assertTrue(game.log.contains("banner onCloseAd"));
            return "shown, tapped, closed";
        });
        job("A5 web ad", () -> {
            // Takes the activity started by the A1 banner tap, so this job must come straight
            // after A1.
            Intent page = shadowOf(game).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());
            Robolectric.buildActivity(WebActivity.class, page).setup();
            return "WebActivity on " + page.getStringExtra("LOAD_URL");
        });
        job("A2 splash", () -> {
            waitLog(game, "splash onShow");
            // Advancing the main looper by the splash's own delay fires its timed close without
            // any real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(game.splash.getDelayTimes()));
            assertTrue(game.log.contains("splash onCloseAd"));
            return "shown, closed after " + game.splash.getDelayTimes() + " s";
        });
        job("A3 native", () -> {
            waitLog(game, "native onAdExposure");
            game.nativeBox.getChildAt(0).performClick();
            assertTrue(game.log.contains("native onAdClik"));
            // The class name of child 0 is reported as the view the native ad was bound into.
            return "loaded, bound as " + game.nativeBox.getChildAt(0).getClass().getSimpleName() + ", tapped";
        });
        job("A4 interstitial", () -> {
            // The interstitial is built twice from the same intent: one copy takes the tap on
            // child 0 of the inner layout and the other the tap on child 1, so both paths reach
            // the game's listener.
            game.interButton.performClick();
            Intent started = shadowOf(game).getNextStartedActivity();
            InterstitialAzADActivity inter = Robolectric.buildActivity(InterstitialAzADActivity.class, started).setup().get();
            ((ViewGroup) ((ViewGroup) shadowOf(inter).getContentView()).getChildAt(0)).getChildAt(0).performClick();
            inter = Robolectric.buildActivity(InterstitialAzADActivity.class, started).setup().get();
            ((ViewGroup) ((ViewGroup) shadowOf(inter).getContentView()).getChildAt(0)).getChildAt(1).performClick();
            assertTrue(game.log.contains("interstitial click id=" + AdDemoActivity.INTER_ID));
            assertTrue(game.log.contains("interstitial close id=" + AdDemoActivity.INTER_ID));
            return "opened and closed, both reached the listener";
        });
        job("A5 download ad", () -> {
            // The log is cleared so that the waitLog below matches only this download banner's
            // show, not the earlier web banner's.
            AdJobsTest.takeDownloadIdZero();
            game.log.clear();
            game.loadBanner("banner-download");
            waitLog(game, "banner onShow");
            ((AdBannerView) game.bannerBox.getChildAt(0)).getChildAt(0).performClick();
            // After finishDownload, the server must get at least one DOWNLOAD_PATH report within
            // 5000 ms.
            AdJobsTest.finishDownload(server.url() + "/apk/banner-game.apk");
            assertTrue(server.await(AdServer.DOWNLOAD_PATH, 1, 5000));
            // The install prompt is read from the application's shadow, not the game activity's,
            // because that is where its start is looked for.
            Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertNotNull("no install prompt", install);
            return "downloaded, reported, install prompt for " + install.getData();
        });
        job("A6 reports", () -> {
            // Every report path must already have at least one hit from the earlier jobs; await
            // waits up to 5000 ms for it, and the printed count is whatever arrived by then.
            String[] paths = {AdServer.SHOW_PATH, AdServer.CLICK_PATH, AdServer.DOWNLOAD_PATH};
            StringBuilder counts = new StringBuilder();
            for (String path : paths) {
                assertTrue(path, server.await(path, 1, 5000));
                counts.append(path).append(" x").append(server.hits(path).size()).append("  ");
            }
            // The error report is sent on demand here, so its count is written as x1 instead of
            // being read back from the server.
            game.banner.subErrorAd("played error");
            assertTrue(server.await(AdServer.ERROR_PATH, 1, 5000));
            return counts + AdServer.ERROR_PATH + " x1";
        });
        job("A7 failures", () -> {
            // Clearing the log first means that exactly two entries, one per failed load, end the
            // wait below.
            game.log.clear();
            game.loadBanner("no-such-position");
            game.loadNative("third-party-only", 0);
            waitFor("two failures", () -> game.log.size() == 2);
            return String.valueOf(game.log);
        });
        job("A8 images", () -> {
            game.log.clear();
            game.loadBanner("banner-web");
            waitLog(game, "banner onShow");
            // The last child is used because bannerBox may still hold the banners from earlier
            // jobs.
            ViewGroup banner = (ViewGroup) game.bannerBox.getChildAt(game.bannerBox.getChildCount() - 1);
            // Images arrive after the show, so child 0 is polled; once it has a drawable, children
            // 1 and 2 are checked directly.
            waitFor("banner image", () -> ((ImageView) banner.getChildAt(0)).getDrawable() != null);
            assertNotNull(((ImageView) banner.getChildAt(1)).getDrawable());
            assertNotNull(((ImageView) banner.getChildAt(2)).getDrawable());
            return "png fetched x" + server.hits("/img/ad.png").size() + ", gif fetched x" + server.hits("/img/ad.gif").size()
                    + ", marks from assets";
        });
    }

    /**
     * Catches Throwable rather than Exception, so an AssertionError from a job's asserts counts as
     * a failure and the remaining jobs still run.
     */
    private void job(String name, Callable<String> body) {
        try {
            System.out.println("[" + name + "] OK: " + body.call());
        } catch (Throwable e) {
            failed.add(name);
            System.out.println("[" + name + "] FAILED: " + e);
        }
    }
}
