/*
 * Shared helpers for the Robolectric tests. reset puts the app's static flags and singleton fields
 * back to their initial values, so RegionInfo.init and the ad caches run again as in a fresh
 * process. The looper helpers advance the paused main looper, and the log helpers count events
 * that analytics wrote under the FirebaseAnalytics log tag.
 */
package com.vallabex.wall.cartoon;

import android.app.Activity;
import android.content.Intent;

import com.vallabex.wall.cartoon.view.MainActivity;
import com.vallabex.wall.cartoon.view.WallActivity;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.ads.AdAnalytics;
import app.ads.AdManager;
import app.ads.AdPrefs;
import app.ads.AppOpenAdCache;
import app.ads.BannerAdController;
import app.ads.InterstitialCache;
import app.ads.NativeAdCache;
import app.ads.RegionInfo;

/** Test helpers: the app's process-wide state back to a new process, the looper, what was logged. */
public final class TestApp {
    public static void reset() {
        // Clearing context is what lets RegionInfo.init run again, since init returns early when
        // context is already set.
        RegionInfo.context = null;
        RegionInfo.countryCode = null;
        RegionInfo.organicOnly = true;
        RegionInfo.nonOrganic = false;
        RegionInfo.whitelisted = false;
        RegionInfo.ready = false;
        RegionInfo.launching = false;
        RegionInfo.sdkReady = false;
        RegionInfo.maskEnabled = false;
        RegionInfo.maskedHotOrganic = false;
        // These are off and 0 until the remote config sets them again on the next init.
        RegionInfo.hotEnabled = false;
        RegionInfo.hotMax = 0;
        RegionInfo.hotCount = 0;
        RegionInfo.showingOpenAd = false;
        RegionInfo.interstitialShowing = false;
        RegionInfo.appOpenShowing = false;
        RegionInfo.pausedActivity = null;
        // The singletons are dropped so no cached ad, unit id or in-flight flag carries over into
        // the next test.
        AdManager.instance = null;
        InterstitialCache.instance = null;
        NativeAdCache.instance = null;
        AppOpenAdCache.instance = null;
        BannerAdController.instance = null;
        AdAnalytics.firebaseAnalytics = null;
        AdPrefs.prefs = null;
        MainActivity.wallAdPending = false;
        WallActivity.wallpapers.clear();
    }

    public static void idle(long millis) {
        // Runs the tasks that fall due within millis of looper time, moving the looper clock
        // forward that far.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Runs the main looper until the condition holds, for work that comes from other threads. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the looper each time
        // so results posted from background threads get delivered. The last check is returned
        // rather than thrown.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return condition.getAsBoolean();
    }

    public static Intent next(Activity activity) {
        // Removes the intent it returns, so a second call sees the next one or null.
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    public static String nextScreen(Activity activity) {
        Intent intent = next(activity);
        // Null when nothing was started or the intent names no component.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getShortClassName();
    }

    /** How many times the analytics stand-in logged this event. */
    public static int count(String event) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Compares the whole message, so an error event has to be given with its bundle text
            // included.
            if (item.msg.equals(event)) n++;
        }
        return n;
    }

    public static boolean logged(String event) {
        return count(event) > 0;
    }
}
