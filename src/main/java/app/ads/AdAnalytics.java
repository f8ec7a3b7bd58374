/*
 * Sends analytics events through a shared FirebaseAnalytics handle that init must set, and every
 * logging method returns without doing anything until then. Event names are built by putting
 * "ad_", "app_" or "err_" in front of the given key, and error events carry their message under
 * "msg".
 */
package app.ads;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class AdAnalytics {
    /**
     * Null until init runs. Each logger checks it, so calls made before init are dropped silently.
     */
    public static FirebaseAnalytics firebaseAnalytics;

    public static void logAdEvent(String keyId) {
        if (firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("ad_" + keyId, bundle);
    }

    /**
     * Forwards to logErrorEvent, so the event name becomes "err_" plus keyId.
     */
    public static void logAdError(String keyId, String msg) {
        logErrorEvent(keyId, msg);
    }

    public static void logAppEvent(String keyId) {
        if (firebaseAnalytics == null) return;

        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("app_" + keyId, bundle);
    }

    public static void logEvent(String keyId, Bundle bundle) {
        if (firebaseAnalytics == null) return;

        firebaseAnalytics.logEvent(keyId, bundle);
    }

    public static void logErrorEvent(String keyId, String msg) {
        if (firebaseAnalytics == null) return;
        Bundle bundle = new Bundle();
        bundle.putString("msg", msg);
        firebaseAnalytics.logEvent("err_" + keyId, bundle);
    }

    public static void init(Context cxt) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(cxt);
    }
}
