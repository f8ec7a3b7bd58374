/*
 * Keeps at most one loaded app-open ad in a lazily created process-wide instance, tracks whether a
 * load is pending, and shows the ad for a placement unless that placement is masked. resetLoading
 * and refreshCache ask AdManager for a load unless a usable ad is cached, the region check blocks
 * it, or no unit id is set. onAdLoaded and onLoadFailed end the pending state. An ad counts as
 * expired four hours after it was cached, and isAdReady, showAd and onReset can each start a
 * reload, logging outcomes through AdAnalytics.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.ArrayList;
import java.util.Date;

/**
 * Process-wide holder of one app-open ad plus the callback of the latest showAd call. The callback
 * is completed at most once because it is nulled after onResult.
 */
public class AppOpenAdCache {
    public static AppOpenAdCache instance;

    /**
     * Last placement passed to showAd, appended to event names.
     */
    public String placement = "";
    public String adUnitId = "";
    public AppOpenAd appOpenAd = null;
    public ArrayList<String> maskedPlacements = new ArrayList<String>();
    /**
     * Set when a load is requested and cleared by onAdLoaded, onLoadFailed, resetLoading or
     * initialize.
     */
    public boolean loading = false;
    /**
     * Counts refreshCache calls that found a load pending; the second such call forces a new load
     * and resets it to 0.
     */
    public int retryCount = 0;
    public AdShowCallback callback=null;
    /**
     * Wall-clock milliseconds when the current ad was cached; the four-hour expiry is measured
     * from here.
     */
    public long loadTime = 0;
    public boolean initialized=false;

    public synchronized static AppOpenAdCache getInstance() {
        if (instance == null) {
            instance = new AppOpenAdCache();
        }
        return instance;
    }

    public void setAdUnitId(String s) {
        this.adUnitId = s;
    }

    /**
     * Splits on '=' and replaces the whole list, so "home=settings" gives [home, settings]; null
     * or empty input keeps the previous list.
     */
    public void setMaskedPlacements(String str) {
        if (str != null && str.length() > 0) {
            String[] mps = str.split("=");
            maskedPlacements.clear();
            for (int i = 0; i < mps.length; i++) {
                maskedPlacements.add(mps[i]);
            }
        }
    }

    public final void cacheAppOpenAd(AppOpenAd ad) {
        loadTime = (new Date()).getTime();
        this.appOpenAd = ad;
    }

    public final void refreshCache(){
        // In the blocked region nothing is loaded and only an event is logged.
        if(!RegionInfo.isRegionAllowed(RegionInfo.getContext()) && RegionInfo.getCountryCode().contains("CN")){
            AdAnalytics.logEvent("cnmask", new Bundle());
            return;
        }

        if (appOpenAd != null) {
            if (!isAdExpired(appOpenAd)) {
                AdAnalytics.logAdEvent( "opcachemax");
                return;
            }
            appOpenAd = null;
            AdAnalytics.logAdEvent("opcachetimeout");
        }
        // Through resetLoading this branch is skipped because loading was just cleared. A direct
        // call while a load is pending waits once, then forces a reload: retryCount goes from 0 to
        // 1 and returns, the next call reaches 2, resets to 0 and loads again.
        if (loading) {
            retryCount++;
            if (retryCount < 2) {
                AdAnalytics.logAdEvent("opcacheremask");
                return;
            }
            AdAnalytics.logAdEvent("opresetcache");
            retryCount = 0;
        }
        if (adUnitId.length() > 0) {
            loading = true;
            AdManager.getInstance().loadAppOpen(adUnitId);
        } else {
            AdAnalytics.logErrorEvent("opcachenull", "");
        }
    }

    public void onCacheReady() {
    }

    /**
     * Marks the cache usable for isAdReady and starts the first load through resetLoading.
     */
    public void initialize(){
        initialized=true;
        loading = false;
        loadTime = 0;
        retryCount = 0;
        resetLoading();
    }

    /**
     * True only for a cached ad under four hours old. An expired ad is dropped and a reload
     * started; with no ad, a reload starts only after initialize and while no load is pending.
     */
    public boolean isAdReady() {
        String  key="";
        if (appOpenAd != null) {
            if (!isAdExpired(appOpenAd)) {
                return true;
            }
            appOpenAd = null;
            key="rechcheoutop";
        } else{
            if(!initialized){
                AdAnalytics.logAdEvent("opuninit");
                return false;
            }
            if(loading){
                key="unrechcheop";
                AdAnalytics.logAdEvent(key);
                return false;
            }
            key="rechcheop";
        }

        AdAnalytics.logAdEvent(key);

        resetLoading();
        return false;

    }

    /**
     * Exact, case-sensitive match; any exception during the scan yields false.
     */
    public final boolean isPlacementMasked(String p) {
        try {
            for (int i = 0; i < maskedPlacements.size(); i++) {
                if (maskedPlacements.get(i).equals(p)) {
                    return true;
                }
            }
        } catch (Throwable e) {}
        return false;
    }

    /**
     * Example: cached at T, the ad is still valid at T + 14,399,999 ms and expired from T +
     * 14,400,000 ms (4 x 3,600,000). Each call that finds it expired logs an event.
     */
    public final boolean isAdExpired(AppOpenAd ad) {
        boolean expired = false;
        if (loadTime >= 0 && ad != null && !isWithinHours(4, loadTime)) {
            AdAnalytics.logErrorEvent("optimeout", "");
            expired = true;
        }
        return expired;
    }

    /**
     * The callback is completed at once on the calling thread, while the reload is only queued on
     * the main thread and runs later.
     */
    public void onReset() {
        try {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    try {
                        resetLoading();
                    } catch (Throwable e) {
                        AdAnalytics.logErrorEvent("sdk_err_112", e.toString());
                    }
                }
            });
            if (callback != null) {
                callback.onResult(1);
                callback = null;
            }
        } catch (Throwable e) {
            AdAnalytics.logErrorEvent("sdk_err_11", e.toString());
        }
    }

    public void onLoadFailed(){
        loading=false;
    }

    public void onAdLoaded(AppOpenAd ad) {
        loading = false;
        cacheAppOpenAd(ad);
    }

    public void resetLoading() {
        loading = false;
        refreshCache();
    }

    /**
     * An expired ad is dropped, a reload started and the callback given 1; a masked placement
     * returns with the ad kept and the callback still stored; otherwise the ad is shown and the
     * cache cleared.
     */
    public void showAd(final Activity activity,String placement, AdShowCallback callback) {
        this.placement = placement;
        this.callback=callback;
        if (appOpenAd != null) {
            if (isAdExpired(appOpenAd)) {
                appOpenAd = null;
                resetLoading();
                AdAnalytics.logAdEvent("opadtimeout");
                if (this.callback != null) {
                    this.callback.onResult(1);
                    this.callback = null;
                }

                return;
            }

            if (isPlacementMasked(placement)) {
                AdAnalytics.logAdEvent("maskhowopad"+ this.placement);
                return;
            }
            else{
                // The callback stays in the field. onReset completes and clears it.
                AdManager.getInstance().showAppOpen(activity, appOpenAd);
                AdAnalytics.logAdEvent("showopad");
                AdAnalytics.logAdEvent("showopad"+ this.placement);
                // Clearing the ad does not start a new load; that waits for the next resetLoading,
                // for example from onReset or isAdReady.
                appOpenAd = null;
                return;
            }

        }
        else{
            AdAnalytics.logAdEvent( "noopad");
            AdAnalytics.logAdEvent( "noopad_" + this.placement);
            if (this.callback != null) {
                this.callback.onResult(1);
                this.callback = null;
            }
        }


    }

    /**
     * Compares elapsed wall-clock milliseconds with the hours in milliseconds; a clock set
     * backwards makes the difference negative, so the ad stays valid.
     */
    public final boolean isWithinHours(long hours, long time) {
        long newTime = (new Date()).getTime();
        return newTime - time < hours * 60 * 60 * 1000;
    }

}
