// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    public static boolean initialized = false;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        initialized = true;
        FullScreenAd.post(() -> listener.onInitializationComplete(new InitializationStatus() {
        }));
    }
}
