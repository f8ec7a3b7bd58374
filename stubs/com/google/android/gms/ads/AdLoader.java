// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/** Loads native ads: each loadAd hands a new NativeAd to the listener, posted. */
public class AdLoader {
    public final String adUnitId;
    public final NativeAd.OnNativeAdLoadedListener nativeListener;
    public final AdListener adListener;

    AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored and every call succeeds, unlike the SDK, where a failed load reaches
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest request) {
        FullScreenAd.post(() -> {
            if (nativeListener != null) nativeListener.onNativeAdLoaded(new NativeAd(adUnitId));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        String adUnitId;
        NativeAd.OnNativeAdLoadedListener nativeListener;
        AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
