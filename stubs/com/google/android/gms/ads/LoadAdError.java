// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
