// Stand-in for Google Mobile Ads (see README): no ad network is reached.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** A plain view that keeps the asset views it is given and the ad it shows. */
public class NativeAdView extends FrameLayout {
    public View headlineView, bodyView, callToActionView, iconView;
    public MediaView mediaView;
    public NativeAd nativeAd;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View v) {
        headlineView = v;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View v) {
        bodyView = v;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View v) {
        callToActionView = v;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View v) {
        iconView = v;
    }

    public View getIconView() {
        return iconView;
    }

    public void setMediaView(MediaView v) {
        mediaView = v;
    }

    public MediaView getMediaView() {
        return mediaView;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
