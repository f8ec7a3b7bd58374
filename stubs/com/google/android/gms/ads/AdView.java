// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/** A plain view: loadAd reports onAdLoaded, posted, once a size and unit id are set. */
public class AdView extends FrameLayout {
    public AdSize adSize;
    public String adUnitId;
    public AdListener adListener;
    public boolean loading = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isLoading() {
        return loading;
    }

    public void loadAd(AdRequest request) {
        loading = true;
        post(() -> {
            loading = false;
            if (adListener == null) return;
            if (adSize == null || adUnitId == null) {
                adListener.onAdFailedToLoad(new LoadAdError(1, "size or unit id missing"));
            } else {
                adListener.onAdLoaded();
                adListener.onAdImpression();
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        adListener = null;
    }
}
