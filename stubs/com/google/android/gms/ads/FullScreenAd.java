// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** What interstitial and app-open ads share: show() reports showed, then dismissed, both posted. */
public abstract class FullScreenAd {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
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
        MAIN.post(c::onAdShowedFullScreenContent);
        MAIN.post(c::onAdDismissedFullScreenContent);
    }
}
