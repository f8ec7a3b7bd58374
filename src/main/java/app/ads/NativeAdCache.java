/*
 * Keeps at most one loaded native ad in a lazily created process-wide instance and renders it into
 * a given container for a placement unless that placement is masked. resetLoading and refreshCache
 * ask AdManager for a load, onAdLoaded and onLoadFailed end the pending state, and isAdReady drops
 * stale ads and reloads. Native ads expire one hour after caching, and showAd reports its outcome
 * only through AdAnalytics events, with no callback.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayList;
import java.util.Date;

public class NativeAdCache {
    public static NativeAdCache instance;

    public String placement = "";
    public ArrayList<String> maskedPlacements = new ArrayList<String>();

    public String adUnitId = "";
    public NativeAd nativeAd = null;
    public boolean loading = false;
    public int retryCount = 0;
    /**
     * Milliseconds when the ad was cached; 0 before any ad, which isAdExpired treats as never
     * expiring.
     */
    public long loadTime = 0;
    public boolean initialized=false;

    public synchronized static NativeAdCache getInstance() {
        if (instance == null) {
            instance = new NativeAdCache();
        }
        return instance;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Same '='-separated format as the app-open cache; null or empty input keeps the current list.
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

    public void onCacheReady() {
    }

    public final void cacheNativeAd(NativeAd ad) {
        loadTime = (new Date()).getTime();
        this.nativeAd = ad;
    }

    public final void refreshCache(){
        if(!RegionInfo.isRegionAllowed(RegionInfo.getContext()) && RegionInfo.getCountryCode().contains("CN")){
            AdAnalytics.logEvent("cnmask", new Bundle());
            return;
        }

        if (nativeAd != null) {
            if (!isAdExpired(nativeAd)) {
                AdAnalytics.logAdEvent("nacachemax");
                return;
            }
            nativeAd = null;
            AdAnalytics.logAdEvent("nacachetimeout");
        }
        // resetLoading clears loading before calling here, so this wait-once-then-force-reload
        // branch only matters for direct calls.
        if (loading) {
            retryCount++;
            if (retryCount < 2) {
                AdAnalytics.logAdEvent("nacacheremask");
                return;
            }
            AdAnalytics.logAdEvent("naresetcache");
            retryCount = 0;
        }
        if (adUnitId.length() > 0) {
            loading = true;
            AdManager.getInstance().loadNative(adUnitId);
        } else {
            AdAnalytics.logErrorEvent("nacachenull", "");
        }
    }

    public void initialize(){
        initialized=true;
        loading = false;
        loadTime = 0;
        retryCount = 0;
        resetLoading();
    }

    /**
     * Returns true only for a cached ad under one hour old. A stale ad is dropped and a reload
     * started; an empty cache reloads only after initialize and while no load is pending.
     */
    public boolean isAdReady() {
        String  key="";
        if (nativeAd != null) {
            if (!isAdExpired(nativeAd)) {
                return true;
            }
            nativeAd = null;
            key="rechcheoutna";
        } else{
            if(!initialized){
                AdAnalytics.logAdEvent("nauninit");
                return false;
            }
            if(loading){
                key="unrechchena";
                AdAnalytics.logAdEvent(key);
                return false;
            }
            key="rechchena";
        }

        AdAnalytics.logAdEvent(key);

        resetLoading();
        return false;
    }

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
     * One hour is 3,600,000 ms, so an ad cached at T expires from T + 3,600,000. The loadTime > 0
     * test leaves an ad with no recorded time unexpired.
     */
    public final boolean isAdExpired(NativeAd ad) {
        boolean expired = false;
        if (loadTime > 0 && ad != null && !isWithinHours(1, loadTime)) {
            AdAnalytics.logErrorEvent("natimeout", "");
            expired = true;
        }
        return expired;
    }

    /**
     * Starts a load unless a usable ad is cached, the region check blocks it, or no unit id is
     * set.
     */
    public void preload() {
        resetLoading();
    }

    public void onLoadFailed(){
        loading=false;
    }

    public void onAdLoaded(NativeAd ad) {
        loading = false;
        cacheNativeAd(ad);
    }

    public void resetLoading() {
        loading = false;
        refreshCache();
    }

    /**
     * isAdReady has already dropped a stale ad and started a reload before the checks below. A
     * masked placement keeps the ad for a later call, while a shown ad is removed from the cache
     * without starting a new load.
     */
    public void showAd( String placement, final Activity activity, final FrameLayout adContainer) {
        this.placement = placement;
        if (isAdReady()) {
            String  key="";
            if (isAdExpired(nativeAd)) {
                nativeAd = null;
                resetLoading();
                key="naadtimeout";
            } else if (!isPlacementMasked(placement)) {
                AdManager.getInstance().showNativeAd(1,activity, nativeAd, adContainer);

                AdAnalytics.logAdEvent("shownaad");
                AdAnalytics.logAdEvent("shownaad" + this.placement);
                nativeAd = null;
                return;
            }
            else{
                key="maskshownaad"+this.placement;
            }

            AdAnalytics.logAdEvent(key);
            return;
        }
        // Reached when no usable ad exists; isAdReady may already have requested one.
        AdAnalytics.logAdEvent( "nonaad");
        AdAnalytics.logAdEvent( "nonaad" + this.placement);
    }

    public final boolean isWithinHours(long hours, long time) {
        long newTime = (new Date()).getTime();
        return newTime - time < hours * 60 * 60 * 1000;
    }

}
