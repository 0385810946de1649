/*
 * Checks that the default uncaught-exception handler set up at app start is an
 * AnzhiSDKExceptionHandler, and that its log gains one record per distinct stack trace. The record
 * helper waits for the threads that handleException starts, so each assertion reads the log only
 * after the write has finished.
 */
package com.priravan.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.priravan.sdk.middle.manage.AnzhiSDKExceptionHandler;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** M7: the crash handler the game's Application installs keeps one record per distinct trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void crashIsRecordedOncePerDistinctTrace() throws Exception {
        // AnzhiGameApplication (the manifest's application, no ANZHI_DEBUG) installed it.
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        // The cast below depends on this check, so a different default handler fails here rather
        // than with a ClassCastException.
        assertTrue(installed instanceof AnzhiSDKExceptionHandler);
        AnzhiSDKExceptionHandler handler = (AnzhiSDKExceptionHandler) installed;

        Exception crash = new IllegalStateException("game crashed");
        record(handler, crash);
        String log = handler.getExceptionLog();
        assertTrue(log.contains("GAME_PACKAGE=com.priravan.example"));
        assertTrue(log.contains("java.lang.IllegalStateException: game crashed"));

        // Recording the same Throwable object again gives the same trace, so the log must stay
        // exactly as it was.
        record(handler, crash);
        assertEquals(log, handler.getExceptionLog());

        record(handler, new RuntimeException("another crash"));
        String both = handler.getExceptionLog();
        // startsWith shows that the second record was added after the first and did not replace or
        // come before it.
        assertTrue(both.startsWith(log));
        assertTrue(both.contains("java.lang.RuntimeException: another crash"));
        // Splitting on the marker gives one more piece than there are markers, so 3 pieces minus 1
        // means exactly two records, with the repeated crash not counted.
        assertEquals(2, both.split("GAME_PACKAGE=").length - 1);
    }

    /** handleException writes on a thread of its own: wait for the threads it started. */
    private static void record(AnzhiSDKExceptionHandler handler, Throwable t) throws InterruptedException {
        // Any thread alive after the call but missing from this snapshot is treated as a writer,
        // and each join is capped at 5 s so a stuck thread cannot hang the test.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        handler.handleException(t, false);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread)) {
                thread.join(5000);
            }
        }
    }
}
