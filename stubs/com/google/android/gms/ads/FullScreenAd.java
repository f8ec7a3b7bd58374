// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What interstitial and app-open ads share: show() reports showed, then dismissed, both posted. */
public abstract class FullScreenAd {
    public final String adUnitId;
    public FullScreenContentCallback callback;

    protected FullScreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        final FullScreenContentCallback c = callback;
        if (c == null) return;
        post(c::onAdShowedFullScreenContent);
        post(c::onAdDismissedFullScreenContent);
    }

    /** Runs r later on the main thread, as the SDK delivers its callbacks. */
    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
