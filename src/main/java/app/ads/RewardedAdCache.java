/*
 * Holds a lazily created process-wide instance with fields for a rewarded ad, its unit id, load
 * state and a show callback; only the accessor and the unit id setter act on them here.
 */
package app.ads;

import com.google.android.gms.ads.rewarded.RewardedAd;

public class RewardedAdCache {
    public static RewardedAdCache instance;

    public String placement = "";
    public String adUnitId = "";
    public RewardedAd rewardedAd = null;
    public boolean loading = false;
    public int retryCount = 0;
    public AdShowCallback callback=null;
    public long loadTime = 0;

    public synchronized static RewardedAdCache getInstance() {
        if (instance == null) {
            instance = new RewardedAdCache();
        }
        return instance;
    }

    public void setAdUnitId(String s) {
        this.adUnitId = s;
    }

}
