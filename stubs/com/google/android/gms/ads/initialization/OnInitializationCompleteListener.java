// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
