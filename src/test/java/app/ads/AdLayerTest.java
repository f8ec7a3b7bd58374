/*
 * Exercises the ad layer under Robolectric. RegionInfo.init starts the remote config, and idling
 * the main looper runs the loads, shows and callbacks that are posted to it. Each test starts from
 * TestApp.reset, so singletons and static flags look like a new process. Every AdShowCallback
 * result is appended to a list so the order of 1s and 2s can be compared. Analytics is checked
 * through events logged under the FirebaseAnalytics tag.
 */
package app.ads;

import static com.vallabex.wall.cartoon.TestApp.idle;
import static com.vallabex.wall.cartoon.TestApp.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.vallabex.wall.cartoon.R;
import com.vallabex.wall.cartoon.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The ad layer over the stand-ins: config, the caches, banners, gating and analytics. */
@RunWith(RobolectricTestRunner.class)
public class AdLayerTest {
    /**
     * One hour in milliseconds. The interstitial and native caches treat an ad older than this as
     * expired, and the app-open cache one older than four times this.
     */
    static final long HOUR = 3600 * 1000;
    Application app;
    Activity activity;
    List<Integer> results = new ArrayList<>();
    /**
     * Records results in the order they arrive, so List.of(1, 2) means one report of 1 followed by
     * one report of 2.
     */
    AdShowCallback record = results::add;

    @Before
    public void setUp() {
        // Must come before anything touches RegionInfo, because init only acts when its context is
        // still null.
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    void ready() {
        RegionInfo.init(app);
        // The config work is posted to the looper, so running the tasks that are due now leaves
        // the caches loaded before the test goes on.
        idle(0);
    }

    @Test
    public void remoteConfigDefaultsReachRegionInfoAndStartTheAdLayer() {
        RegionInfo.init(app);
        // Readiness only arrives once the looper runs, so isReady is still false straight after
        // init.
        assertFalse(RegionInfo.isReady());
        idle(0);
        assertTrue(RegionInfo.sdkReady);
        assertTrue(RegionInfo.isReady());
        // The values the first config fetch yields in tests. The unit ids reach each cache the
        // same way.
        assertEquals(10, RegionInfo.clickLimit);
        assertEquals(10, RegionInfo.maskClickLimit);
        assertFalse(RegionInfo.maskEnabled);
        assertFalse(RegionInfo.maskedHotOrganic);
        assertTrue(RegionInfo.hotEnabled);
        assertEquals(3, RegionInfo.hotMax);
        assertEquals("banner-unit", BannerAdController.getInstance().bannerUnitId);
        assertEquals("interstitial-unit", InterstitialCache.getInstance().unitId);
        assertEquals("native-unit", NativeAdCache.getInstance().adUnitId);
        assertEquals("app-open-unit", AppOpenAdCache.getInstance().adUnitId);
        assertTrue(MobileAds.initialized);
        assertNotNull(InterstitialCache.getInstance().interstitialAd);
        assertNotNull(NativeAdCache.getInstance().nativeAd);
        assertNotNull(AppOpenAdCache.getInstance().appOpenAd);
        assertTrue(RegionInfo.organicOnly);
        assertFalse(RegionInfo.nonOrganic);
    }

    @Test
    public void interstitialShowsOnceReportsOneAndReloads() {
        ready();
        InterstitialCache cache = InterstitialCache.getInstance();
        // The cached ad is taken at once, but the result only arrives when the dismissal runs on
        // the looper.
        RegionInfo.showInterstitial(activity, "p", record);
        assertNull(cache.interstitialAd);
        assertTrue(results.isEmpty());
        idle(0);
        assertEquals(List.of(1), results);
        assertTrue(logged("ad_admintclose_p"));
        assertFalse(RegionInfo.interstitialShowing);
        assertNotNull(cache.interstitialAd);

        // With nothing cached, the call reports 2 at once, with no idle needed.
        cache.interstitialAd = null;
        RegionInfo.showInterstitial(activity, "p", record);
        assertEquals(List.of(1, 2), results);
    }

    @Test
    public void interstitialMaskedOrExpiredReportsTwo() {
        ready();
        InterstitialCache cache = InterstitialCache.getInstance();
        // A mask string containing "exit" blocks that placement. The show reports 2 and keeps the
        // cached ad for later.
        cache.setMaskIds("home=exit");
        cache.show(activity, "exit", record);
        assertEquals(List.of(2), results);
        assertNotNull(cache.interstitialAd);

        // One minute inside the hour still counts as fresh, but one millisecond past it is
        // expired. The show then reports 2 and drops the ad, and the next idle loads a
        // replacement.
        cache.loadTime = System.currentTimeMillis() - HOUR + 60000;
        assertFalse(cache.isExpired(cache.interstitialAd));
        cache.loadTime = System.currentTimeMillis() - HOUR - 1;
        cache.show(activity, "home2", record);
        assertEquals(List.of(2, 2), results);
        assertNull(cache.interstitialAd);
        idle(0);
        assertNotNull(cache.interstitialAd);
        // A loadTime of 0 is expected not to count as expired.
        cache.loadTime = 0;
        assertFalse(cache.isExpired(cache.interstitialAd));
    }

    @Test
    public void loadInFlightAbsorbsOneRequestAndTheSecondStartsAgain() {
        ready();
        InterstitialCache cache = InterstitialCache.getInstance();
        cache.interstitialAd = null;
        // Marks a load as already in flight, so the next loadAd is absorbed, only raises
        // retryCount to 1, and loads nothing on idle.
        cache.loading = true;
        cache.loadAd();
        assertEquals(1, cache.retryCount);
        idle(0);
        assertNull(cache.interstitialAd);
        // The second request resets retryCount to 0 and really loads.
        cache.loadAd();
        assertEquals(0, cache.retryCount);
        idle(0);
        assertNotNull(cache.interstitialAd);
        assertFalse(cache.loading);
    }

    @Test
    public void nativeAdFillsTheFrameOnceAndTheNextLoadsAfterASecond() {
        ready();
        NativeAdCache cache = NativeAdCache.getInstance();
        FrameLayout frame = new FrameLayout(activity);
        // Showing consumes the cached native ad, and the replacement is only requested after a
        // one-second delay, hence idle(1000).
        cache.showAd("list", activity, frame);
        NativeAdView view = (NativeAdView) frame.getChildAt(0);
        assertEquals("Ad", ((TextView) view.findViewById(R.id.primary)).getText().toString());
        assertSame(view.getHeadlineView(), view.findViewById(R.id.primary));
        assertNull(cache.nativeAd);
        idle(1000);
        assertNotNull(cache.nativeAd);

        // A masked placement leaves the frame empty and keeps the cached ad.
        cache.setMaskedPlacements("list");
        FrameLayout masked = new FrameLayout(activity);
        cache.showAd("list", activity, masked);
        assertEquals(0, masked.getChildCount());
        assertNotNull(cache.nativeAd);

        // isAdReady itself clears an ad that is more than an hour old, and the next idle loads a
        // new one.
        cache.loadTime = System.currentTimeMillis() - HOUR - 1;
        assertFalse(cache.isAdReady());
        assertNull(cache.nativeAd);
        idle(0);
        assertTrue(cache.isAdReady());
    }

    @Test
    public void nativeAdLayoutsBindTheirViews() {
        ready();
        // Native layouts 1 to 3 all bind a headline, but only layout 2 has a media view.
        for (int type = 1; type <= 3; type++) {
            NativeAdView view = (NativeAdView) com.alvivo.src.AdLoader2.createNativeAdView(
                    type, activity, NativeAdCache.getInstance().nativeAd);
            assertEquals("Ad", ((TextView) view.getHeadlineView()).getText().toString());
            assertEquals(type == 2, view.getMediaView() != null);
        }
    }

    @Test
    public void appOpenAdShowsReportsOneAndMaskedWaitsForReset() {
        ready();
        AppOpenAdCache cache = AppOpenAdCache.getInstance();
        RegionInfo.showOpenAd(activity, "resume", record);
        idle(0);
        assertEquals(List.of(1), results);
        assertFalse(RegionInfo.appOpenShowing);
        assertNotNull(cache.appOpenAd);

        // While the placement is masked, the show neither reports nor uses the ad. The callback is
        // held until onReset, which then delivers 1.
        cache.setMaskedPlacements("resume");
        cache.showAd(activity, "resume", record);
        idle(0);
        assertEquals(List.of(1), results);
        assertNotNull(cache.appOpenAd);
        cache.onReset();
        assertEquals(List.of(1, 1), results);
    }

    @Test
    public void appOpenAdExpiresAfterFourHours() {
        ready();
        AppOpenAdCache cache = AppOpenAdCache.getInstance();
        // App-open ads stay fresh for four hours. Past that, showAd reports 1 rather than 2, drops
        // the ad, and reloads on idle.
        cache.loadTime = System.currentTimeMillis() - 4 * HOUR + 60000;
        assertTrue(cache.isAdReady());
        cache.loadTime = System.currentTimeMillis() - 4 * HOUR - 1;
        cache.showAd(activity, "resume", record);
        assertEquals(List.of(1), results);
        assertNull(cache.appOpenAd);
        idle(0);
        assertTrue(cache.isAdReady());
    }

    @Test
    public void bannersGetAdaptiveAndInlineSizes() {
        ready();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        // The adaptive banner is added to the frame at once. Its size of height 50 and its
        // impression event only appear after idling.
        AdView banner = RegionInfo.showBanner("top", activity, frame);
        assertSame(banner, frame.getChildAt(0));
        idle(0);
        assertEquals(50, banner.getAdSize().height);
        assertTrue(logged("ad_admntbnimpress_top"));

        BannerAdController.getInstance().setListUnitId("list-unit");
        AdView list = BannerAdController.getInstance().showListBanner("list", activity, frame);
        idle(0);
        // The inline list banner is five sixths as tall as it is wide, so a width of 300 gives a
        // height of 250.
        assertEquals(list.getAdSize().width * 5 / 6, list.getAdSize().height);
        assertTrue(logged("ad_admlistbnimpress_list"));
    }

    @Test
    public void loadingStopsAtTheDailyClickLimitUntilANewDay() {
        ready();
        AdManager ads = AdManager.getInstance();
        // At count 2 against clickLimit 2, loading is still allowed while unmasked. One more click
        // makes 3 and stops loading, while showing stays allowed.
        RegionInfo.clickLimit = 2;
        RegionInfo.maskClickLimit = 3;
        AdPrefs.setClickCount(app, 2);
        assertTrue(ads.canLoadAds());
        RegionInfo.maskEnabled = true;
        assertFalse(ads.canLoadAds());
        RegionInfo.maskEnabled = false;
        ads.countClick();
        assertEquals(3, AdPrefs.getClickCount(app));
        assertFalse(ads.canLoadAds());
        assertTrue(ads.canShowAds());

        // a new day resets the counts, and the click that finds it is not added
        AdPrefs.prefs.edit().putInt("SDKDAYVAL", 0).commit();
        // With the stored day value zeroed, this countClick finds a different day and takes the
        // reset path.
        ads.countClick();
        assertEquals(0, AdPrefs.getClickCount(app));
        assertTrue(ads.canLoadAds());

        AdPrefs.setClickCount(app, 5);
        // Whitelisting overrides the count, so 5 clicks still load.
        RegionInfo.whitelisted = true;
        assertTrue(ads.canLoadAds());
        RegionInfo.whitelisted = false;
        RegionInfo.maskEnabled = true;
        AdPrefs.setClickCount(app, 0);
        assertFalse(ads.canLoadAds()); // masked and organic-only never loads
        // The same masked state loads again once the install is no longer organic-only.
        RegionInfo.organicOnly = false;
        assertTrue(ads.canLoadAds());
    }

    @Test
    public void aChineseSimMasksEveryAd() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // init upper-cases "cn" to "CN", which masks everything: nothing loads, the banner returns
        // null and the interstitial reports 2, yet the layer still becomes ready.
        shadowOf(tm).setSimCountryIso("cn");
        ready();
        assertEquals("CN", RegionInfo.getCountryCode());
        assertFalse(RegionInfo.canShowAds());
        assertFalse(AdManager.getInstance().canLoadAds());
        assertNull(InterstitialCache.getInstance().interstitialAd);
        assertNull(AppOpenAdCache.getInstance().appOpenAd);
        assertNull(RegionInfo.showBanner("top", activity, new FrameLayout(activity)));
        RegionInfo.showInterstitial(activity, "p", record);
        assertEquals(List.of(2), results);
        assertTrue(RegionInfo.isReady());
    }

    @Test
    public void analyticsDropsEventsUntilInitialised() {
        // Logged before init, so it is dropped. Ad events get an "ad_" prefix and app events
        // "app_", while errors go out as "err_" with the message in a msg bundle.
        AdAnalytics.logAdEvent("early");
        AdAnalytics.init(app);
        AdAnalytics.logAdEvent("late");
        AdAnalytics.logAppEvent("screen");
        AdAnalytics.logErrorEvent("oops", "message");
        AdAnalytics.logAdError("load", "no fill");
        assertFalse(logged("ad_early"));
        assertTrue(logged("ad_late"));
        assertTrue(logged("app_screen"));
        assertTrue(logged("err_oops Bundle[{msg=message}]"));
        assertTrue(logged("err_load Bundle[{msg=no fill}]")); // an ad error is no ad event
        assertFalse(logged("ad_load"));
    }

    @Test
    public void hotStartNeedsAReturnWithinTheLimitsAndNoOtherAd() {
        ready();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // Pausing one activity and resuming a different one is not a return to the app, so no hot
        // start happens.
        RegionInfo.onActivityPaused(activity);
        RegionInfo.onActivityResumed(other);
        assertEquals(0, RegionInfo.hotCount);

        // Each blocker on its own must stop the hot start. The state is reset before each one, so
        // only one condition is set at a time.
        Runnable[] blockers = {
                () -> RegionInfo.hotEnabled = false,
                () -> RegionInfo.hotCount = RegionInfo.hotMax,
                () -> RegionInfo.launching = true,
                () -> RegionInfo.interstitialShowing = true,
                () -> RegionInfo.appOpenShowing = true,
                () -> RegionInfo.showingOpenAd = true,
                () -> RegionInfo.maskedHotOrganic = true,
        };
        for (Runnable blocker : blockers) {
            TestApp.reset();
            ready();
            blocker.run();
            int count = RegionInfo.hotCount;
            RegionInfo.onActivityPaused(activity);
            RegionInfo.onActivityResumed(activity);
            assertEquals(count, RegionInfo.hotCount);
            // getNextStartedActivity consumes the intent, so null means no activity was started.
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
        TestApp.reset();
        // With no blocker, the config defaults of hotEnabled true and hotMax 3 let one hot start
        // through and count it.
        ready();
        RegionInfo.onActivityPaused(activity);
        RegionInfo.onActivityResumed(activity);
        assertEquals(1, RegionInfo.hotCount);
        assertEquals(".view.OpResumeActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName());
    }
}
