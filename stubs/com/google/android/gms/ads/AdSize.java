// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public final int width;
    public final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public static AdSize getPortraitInlineAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(width, width * 5 / 6);
    }
}
