package app.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.FrameLayout;

import com.alvivo.src.AdLoader2;
import com.google.android.gms.ads.AdView;
import com.vallabex.wall.cartoon.view.OpResumeActivity;

import java.util.Locale;

/**
 * Process-wide ad state: the country and install type, the remote config values that AdLoader2
 * applies, readiness, the full-screen ad flags and the hot start back into the app.
 */
public class RegionInfo {
    public static Context context = null;
    public static String countryCode = null;
    public static boolean organicOnly = true;
    public static boolean nonOrganic = false;
    public static boolean whitelisted = false;
    public static boolean ready = false;
    public static boolean launching = false;

    // Remote config values, set by AdLoader2.initSdk.
    public static boolean sdkReady = false;
    public static int maskClickLimit = 0;
    public static int clickLimit = 0;
    public static boolean maskEnabled = false;
    public static boolean maskedHotOrganic = false;
    public static boolean hotEnabled = false;
    public static int hotMax = 0;

    // Full-screen ads on screen.
    public static boolean showingOpenAd = false;
    public static boolean interstitialShowing = false;
    public static boolean appOpenShowing = false;

    public static Activity pausedActivity = null;
    public static int hotCount = 0;

    /**
     * Only the first call does anything: it keeps the application context, reads the country and
     * the install type, and starts the remote config.
     */
    public static void init(Context ctx) {
        if (context != null) return;
        context = ctx.getApplicationContext();
        AdPrefs.init(context);
        AdAnalytics.init(context);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (country == null || country.isEmpty()) country = Locale.getDefault().getCountry();
        countryCode = country.toUpperCase(Locale.US);
        organicOnly = AdPrefs.isInstalledOrganic(context);
        nonOrganic = !organicOnly;
        AdLoader2.initSdk();
    }

    public static Context getContext() {
        return context;
    }

    public static String getCountryCode() {
        return countryCode == null ? "" : countryCode;
    }

    public static boolean isRegionReady() {
        return countryCode != null;
    }

    /** CN is the one region the ads are masked in. */
    public static boolean isRegionAllowed(Context ctx) {
        return !getCountryCode().contains("CN");
    }

    public static boolean isWhitelisted() {
        return whitelisted;
    }

    public static boolean isReady() {
        return ready;
    }

    /** With the unit ids registered, a ready config starts the ad layer. */
    public static void notifyReady(boolean isReady) {
        ready = isReady;
        if (isReady) {
            AdManager.getInstance().init();
            InterstitialCache.getInstance().init();
            NativeAdCache.getInstance().initialize();
            AppOpenAdCache.getInstance().initialize();
        }
    }

    public static void setLaunching(boolean isLaunching) {
        launching = isLaunching;
    }

    public static void setAdShowing(boolean showing) {
        interstitialShowing = showing;
    }

    public static boolean canShowAds() {
        return AdManager.getInstance().canShowAds();
    }

    public static void showInterstitial(Activity activity, String placement, AdShowCallback callback) {
        InterstitialCache.getInstance().show(activity, placement, callback);
    }

    public static void showOpenAd(Activity activity, String placement, AdShowCallback callback) {
        AppOpenAdCache.getInstance().showAd(activity, placement, callback);
    }

    public static AdView showBanner(String placement, Activity activity, FrameLayout adContainer) {
        return BannerAdController.getInstance().showBanner(placement, activity, adContainer);
    }

    public static void onActivityPaused(Activity activity) {
        pausedActivity = activity;
    }

    /**
     * The activity that was paused resuming again means the user left the app and came back: that
     * shows the hot-start ad, within the config's limits and when no other full-screen ad is up.
     */
    public static void onActivityResumed(Activity activity) {
        boolean returned = activity == pausedActivity;
        pausedActivity = null;
        if (!returned || !hotEnabled || hotCount >= hotMax || launching) return;
        if (interstitialShowing || appOpenShowing || showingOpenAd) return;
        if (maskedHotOrganic && organicOnly) return;
        hotCount++;
        activity.startActivity(new Intent(activity, OpResumeActivity.class));
    }
}
