/*
 * Keeps at most one loaded interstitial, reloads after each show, dismissal or hour-long expiry,
 * and passes the ad to AdManager for display. The loading and retryCount fields guard against
 * overlapping requests, and AdManager clears loading through onLoadSuccess or onLoadFailed. show
 * reports through AdShowCallback: 1 after dismissal or a refused show, and 2 when no ad is shown.
 * init must run before checkAndReload will start a load.
 */
package app.ads;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.interstitial.InterstitialAd;

import java.util.ArrayList;
import java.util.Date;

public class InterstitialCache {
    public static synchronized InterstitialCache getInstance() {
        if (instance == null) {
            instance = new InterstitialCache();
        }
        return instance;
    }

    public String placement = "";
    /**
     * Placements in this list get no interstitial. The list is filled by setMaskIds.
     */
    public ArrayList<String> maskIds = new ArrayList<>();
    public String unitId = "";
    public InterstitialAd interstitialAd = null;
    public boolean loading = false;
    /**
     * Counts loadAd calls that arrive while a load is pending. The second such call treats the
     * load as stuck and sends a new request.
     */
    public int retryCount = 0;
    public boolean initialized = false;
    public static InterstitialCache instance;
    public AdShowCallback callback = null;
    /**
     * Milliseconds since the epoch when the ad was cached. A value of 0 means never, which
     * isExpired treats as not expired.
     */
    public long loadTime = 0;

    public InterstitialCache() {
    }

    public void setUnitId(String id) {
        unitId = id;
    }

    /**
     * Splits on '='. Example: "home=exit" gives [home, exit]. A null or empty string keeps the
     * previous list.
     */
    public void setMaskIds(String ids) {
        if (ids != null && ids.length() > 0) {
            String[] split = ids.split("=");
            maskIds.clear();
            for (int i = 0; i < split.length; i++) {
                maskIds.add(split[i]);
            }
        }
    }

    public final void cacheAd(InterstitialAd ad) {
        loadTime = (new Date()).getTime();
        interstitialAd = ad;
    }

    public final void loadAd() {
        // On non-whitelisted devices whose country code contains "CN", nothing is loaded and only
        // an event is logged.
        if (!RegionInfo.isWhitelisted()) {
            String countryCode = RegionInfo.getCountryCode();
            if (countryCode.contains("CN")) {
                AdAnalytics.logEvent("cnmask", new Bundle());
                return;
            }
        }

        //如果广告已缓存，检查是否过期了
        if (interstitialAd != null) {
            // A cached ad less than an hour old stops the load.
            if (!isExpired(interstitialAd)) {
                AdAnalytics.logAdEvent("intcachemax");
                return;
            }
            //如果过期了，则重新拉取
            interstitialAd = null;
            AdAnalytics.logAdEvent("intcachetimeout");
        }
        // Example: with loading true, retryCount goes from 0 to 1 and the call returns. On the
        // next call it reaches 2, which is not below 2, so it resets to 0 and a new load goes out
        // despite the pending one.
        if (loading) {
            retryCount++;
            if (retryCount < 2) {
                AdAnalytics.logAdEvent("intcacheremask");
                return;
            }
            AdAnalytics.logAdEvent("intresetcache");
            retryCount = 0;
        }
        if (unitId.length() > 0) {
            // Set before the request because AdManager calls onLoadFailed synchronously when loads
            // are refused, which clears the flag straight away.
            loading = true;
            AdManager.getInstance().loadInterstitial(unitId);
        } else {
            AdAnalytics.logErrorEvent("intcachenull", "");
        }
    }

    public void onReset() {
    }

    /**
     * Clears state and starts the first load through resetAndLoad, which also clears loading so
     * the retry guard does not apply.
     */
    public void init() {
        initialized = true;
        loading = false;
        retryCount = 0;
        loadTime = 0;
        resetAndLoad();
    }

    /**
     * Returns true only when a fresh ad is cached. Otherwise it starts a reload where allowed and
     * returns false, so the caller can check again later.
     */
    public boolean checkAndReload() {
        if (interstitialAd != null) {
            if (!isExpired(interstitialAd)) {
                //缓存不为空且未超时，直接返回true
                return true;
            }
            interstitialAd = null;
            AdAnalytics.logAdEvent("rechcheoutint");
        } else {
            if (!initialized) {
                AdAnalytics.logAdEvent("intuninit");
                return false;
            }
            if (loading) {
                //正在加载中
                AdAnalytics.logAdEvent("unrechcheint");
                return false;
            }
            AdAnalytics.logAdEvent("rechcheint");
        }
        resetAndLoad();
        return false;
    }

    public final boolean isMasked(String placement) {
        try {
            for (int i = 0; i < maskIds.size(); i++) {
                if (maskIds.get(i).equals(placement)) {
                    return true;
                }
            }
        } catch (Throwable e) {
        }
        return false;
    }

    /**
     * hours is in hours and loadTime in milliseconds. With hours 1 the limit is 3,600,000 ms: an
     * ad loaded 3,599,999 ms ago is within it, and one loaded 3,600,000 ms ago is not.
     */
    public final boolean isWithinHours(long hours, long loadTime) {
        Date date = new Date();
        long diff = date.getTime() - loadTime;
        long maxDiff = hours * 3600 * 1000;
        return diff < maxDiff;
    }

    /**
     * The age is taken from the cache's loadTime, not from ad itself. ad only has to be non-null.
     */
    public final boolean isExpired(InterstitialAd ad) {
        boolean expired = false;
        if (loadTime > 0) {
            if (ad != null && !isWithinHours(1, loadTime)) {
                expired = true;
                AdAnalytics.logErrorEvent("inttimeout", "");
            }
        }
        return expired;
    }

    /**
     * The reload is posted to the main looper so it runs after this call returns. The callback
     * fires with 1 and is cleared so it cannot fire twice.
     */
    public void onAdDismissed() {
        //展示完成后重新加载广告
        new Handler(Looper.getMainLooper()).post(
                new Runnable() {
                    @Override
                    public void run() {
                        try {
                            resetAndLoad();
                        } catch (Throwable e) {
                            AdAnalytics.logErrorEvent("sdk_err_112", e.toString());
                        }
                    }
                }
        );
        if (callback != null) {
            callback.onResult(1);
            callback = null;
        }
    }

    public void onLoadFailed() {
        loading = false;
    }

    /**
     * cacheAd stamps loadTime, which starts the one-hour validity.
     */
    public void onLoadSuccess(InterstitialAd ad) {
        loading = false;
        cacheAd(ad);
    }

    /**
     * Clearing loading first makes loadAd skip the retry guard. A load is requested at once unless
     * a fresh ad is cached or a region rule stops it.
     */
    public void resetAndLoad() {
        loading = false;
        loadAd();
    }

    /**
     * The stored callback is answered later by onAdDismissed with 1 when the ad is shown. It is
     * answered at once with 2 on expiry, a masked placement or an empty cache.
     */
    public void show(Activity activity, String placement, AdShowCallback callback) {
        this.placement = placement;
        this.callback = callback;
        if (interstitialAd != null) {
            if (isExpired(interstitialAd)) {
                interstitialAd = null;
                //重新缓存广告
                resetAndLoad();
                AdAnalytics.logAdEvent("intadtimeout");
                if (this.callback != null) {
                    this.callback.onResult(2);
                    this.callback = null;
                }
                return;
            }
            // A masked placement leaves the cached ad in place for a later placement.
            if (isMasked(placement)) {
                AdAnalytics.logAdEvent("maskshowintad" + this.placement);
                if (this.callback != null) {
                    this.callback.onResult(2);
                    this.callback = null;
                }
                return;
            }
            AdManager.getInstance().showInterstitial(activity, interstitialAd);
            AdAnalytics.logAdEvent("showintad");
            AdAnalytics.logAdEvent("showintad" + this.placement);
            // Cleared after being handed over because an interstitial object is shown only once.
            // The next load waits for onAdDismissed.
            interstitialAd = null;
        } else {
            if (callback != null) {
                callback.onResult(2);
                this.callback = null;
            }
        }
    }
}
