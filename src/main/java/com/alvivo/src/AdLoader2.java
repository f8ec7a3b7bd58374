/*
 * Reads ad settings from Firebase Remote Config, hands ad unit ids to the banner, native,
 * interstitial and app-open ad holders, and inflates and fills native ad layouts. initSdk sets a
 * two-hour minimum fetch interval and in-app defaults, then fetches and activates. Only on success
 * does it copy numeric limits and flags into RegionInfo's static fields, pass each non-empty unit
 * id through its register and preload methods, hand mask strings to the caches, and notify
 * RegionInfo. Each register method forwards to its matching preload method, and createNativeAdView
 * picks one of three layouts and binders.
 */
package com.alvivo.src;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.ads.AdAnalytics;
import app.ads.AppOpenAdCache;
import app.ads.BannerAdController;
import app.ads.InterstitialCache;
import app.ads.NativeAdCache;
import app.ads.RegionInfo;

/**
 * All members are static and the class keeps no state of its own; it writes only to RegionInfo and
 * the ad singletons.
 */
public class AdLoader2 {
    /**
     * preload banner ad id
     */
    public static void registerBannerAdId(String adUnitId) {
        // A null id throws from the length check in preloadBannerAd, and an empty id is ignored
        // there.
        preloadBannerAd(adUnitId);
    }

    /**
     * preload native ad id
     */
    public static void registerNativeAdId(String adUnitId) {
        preloadNativeAd(adUnitId);
    }

    /**
     * preload interstitial ad id
     */
    public static void registerInterstitialAdId(String adUnitId) {
        preloadInterstitialAd(adUnitId);
    }

    /**
     * preload open ad id
     */
    public static void registerOpenAdId(String adUnitId) {
        preloadOpenAd(adUnitId);
    }

    /**
     * Create a native ad view
     */
    public static View createNativeAdView(int layoutType, Activity activity, NativeAd nativeAd) {
        NativeAdView adView;
        // Only 2 uses the media binder; 1 and any other value, such as 0 or 3, use the plain
        // binder with different layouts.
        if (layoutType == 1) {
            // The layout is inflated with no parent, so the caller must attach the returned view.
            // The cast throws ClassCastException if the layout's root is not a NativeAdView.
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.wl_madbg, null);
            bindNativeAdView(nativeAd, adView);
        } else if (layoutType == 2) {
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.wl_ladbg, null);
            bindNativeAdViewWithMedia(nativeAd, adView);
        } else {
            adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.wl_sadbg, null);
            bindNativeAdView(nativeAd, adView);
        }
        return adView;
    }

    /**
     * init ad sdk
     */
    public static void initSdk() {
        try {
            AdAnalytics.logAdEvent("tool_init");
            FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
            // Within 7200 seconds of a successful fetch, further fetches are served from the
            // cached values.
            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(7200L)
                    .build();
            config.setConfigSettingsAsync(configSettings);
            // Defaults come from an XML resource and supply values for keys the fetched config
            // lacks.
            config.setDefaultsAsync(R.xml.mg_config_defaulte);
            config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                @Override
                public void onComplete(Task<Boolean> task) {
                    // On failure nothing below runs: sdkReady keeps its old value, no ids are
                    // registered and only a failure event is logged.
                    if (task.isSuccessful()) {
                        RegionInfo.sdkReady = true;
                        AdAnalytics.logAdEvent("tool_init_suc");
                        try {
                            // getLong returns a long that is narrowed to int here, so values
                            // outside the int range wrap; for example, 4294967297 becomes 1.
                            RegionInfo.maskClickLimit = (int) config.getLong("orgckval");
                            RegionInfo.clickLimit = (int) config.getLong("ckval");

                            // A flag is true only when its value is exactly 1; any other value,
                            // such as 0 or 2, reads as false.
                            RegionInfo.maskEnabled = config.getLong("mskisorg") == 1;
                            RegionInfo.maskedHotOrganic = config.getLong("mskhotorg") == 1;
                            RegionInfo.hotEnabled = config.getLong("ishot") == 1;
                            RegionInfo.hotMax = (int) config.getLong("hotmax");
                        } catch (Throwable t) {
                            AdAnalytics.logErrorEvent("sdk_err_33", t.toString());
                        }
                        //adunit id
                        try {
                            // Each id is registered only when non-empty. The four ids share one
                            // try, so an exception in one registration skips those after it.
                            String bannerAid = config.getString("bnadid");
                            if (bannerAid != null && bannerAid.length() > 0) {
                                registerBannerAdId(bannerAid);
                            }
                            String nativeAid = config.getString("naadid");
                            if (nativeAid != null && nativeAid.length() > 0) {
                                registerNativeAdId(nativeAid);
                            }
                            String intAid = config.getString("intadid");
                            if (intAid != null && intAid.length() > 0) {
                                registerInterstitialAdId(intAid);
                            }
                            String appOpenAid = config.getString("opadid");
                            if (appOpenAid != null && appOpenAid.length() > 0) {
                                registerOpenAdId(appOpenAid);
                            }
                        } catch (Throwable t) {
                        }

                        try {
                            // Each mask string goes to its cache as one raw string, and only when
                            // non-empty; a failure skips the masks that follow.
                            String maskedInter = config.getString("intmaskid");
                            if (maskedInter != null && maskedInter.length() > 0) {
                                InterstitialCache.getInstance().setMaskIds(maskedInter);
                            }

                            String maskedNative = config.getString("namaskid");
                            if (maskedNative != null && maskedNative.length() > 0) {
                                NativeAdCache.getInstance().setMaskedPlacements(maskedNative);
                            }

                            String maskedOpen = config.getString("opmaskid");
                            if (maskedOpen != null && maskedOpen.length() > 0) {
                                AppOpenAdCache.getInstance().setMaskedPlacements(maskedOpen);
                            }
                        } catch (Throwable t) {
                        }

                        // When the region is ready, listeners are notified at once on the thread
                        // running this callback. Otherwise the notification is posted to the main
                        // looper and runs after the work already queued there.
                        if (RegionInfo.isRegionReady()) {
                            RegionInfo.notifyReady(true);
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    RegionInfo.notifyReady(true);
                                }
                            });
                        }
                    } else {
                        AdAnalytics.logAdEvent("tool_init_fail");
                    }
                }
            });
        } catch (Throwable t) {
        }
    }


    /**
     * The layout's views are registered with the ad view before they are filled, and setNativeAd
     * comes last. The casts require primary to be a TextView, cta a Button and icon an ImageView.
     */
    public static void bindNativeAdView(NativeAd nativeAd, NativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.primary));
        adView.setBodyView(adView.findViewById(R.id.body));
        adView.setCallToActionView(adView.findViewById(R.id.cta));
        adView.setIconView(adView.findViewById(R.id.icon));
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // INVISIBLE keeps the empty body's layout space, and the missing call-to-action below is
        // handled the same way.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            // GONE removes the icon's space entirely, unlike the body and call-to-action views.
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        // The ad is attached only after every asset view has been registered and filled.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Populates a {@link NativeAdView} object with data from a given
     * {@link NativeAd}.
     */
    public static void bindNativeAdViewWithMedia(NativeAd nativeAd, NativeAdView adView) {
        // Works like bindNativeAdView but also registers and fills a media view, so the layout
        // must contain media_view.
        adView.setHeadlineView(adView.findViewById(R.id.primary));
        adView.setBodyView(adView.findViewById(R.id.body));
        adView.setCallToActionView(adView.findViewById(R.id.cta));
        adView.setIconView(adView.findViewById(R.id.icon));
        adView.setMediaView(adView.findViewById(R.id.media_view));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // getMediaView returns the view registered above; if the layout lacks media_view it is
        // null and this call throws.
        adView.getMediaView()
                .setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Set Banner ad id
     */
    public static void preloadBannerAd(String adUnitID) {
        // A null id throws here, outside the try. Setter errors are logged with the throwable's
        // message, which may be null.
        if (adUnitID.length() > 0) {
            try {
                BannerAdController.getInstance().setBannerUnitId(adUnitID);
            } catch (Throwable t) {
                AdAnalytics.logErrorEvent("prebnadlisterr", t.getMessage());
            }
        }
    }

    /**
     * Set Interstitial ad id
     */
    public static void preloadInterstitialAd(String adUnitID) {
        if (adUnitID.length() > 0) {
            // onReset runs before the new id is set and outside the try, so an exception from it
            // skips setUnitId and reaches the caller unlogged.
            InterstitialCache.getInstance().onReset();
            try {
                InterstitialCache.getInstance().setUnitId(adUnitID);
            } catch (Throwable t) {
                AdAnalytics.logErrorEvent("preintadlisterr", t.getMessage());
            }
        }
    }

    /**
     * Set Native ad id
     */
    public static void preloadNativeAd(String adUnitID) {
        if (adUnitID.length() > 0) {
            // onCacheReady is called before the id is set and outside the try, so a failure there
            // propagates to the caller and setAdUnitId is skipped.
            NativeAdCache.getInstance().onCacheReady();
            try {
                NativeAdCache.getInstance().setAdUnitId(adUnitID);
            } catch (Throwable t) {
                AdAnalytics.logErrorEvent("prenaadlisterr", t.getMessage());
            }
        }
    }

    /**
     * Set App Open ad id
     */
    public static void preloadOpenAd(String adUnitID) {
        if (adUnitID.length() > 0) {
            // As with the native cache, onCacheReady runs first and outside the try, and only
            // setAdUnitId failures are logged.
            AppOpenAdCache.getInstance().onCacheReady();
            try {
                AppOpenAdCache.getInstance().setAdUnitId(adUnitID);
            } catch (Throwable t) {
                AdAnalytics.logErrorEvent("preopadlisterr", t.getMessage());
            }
        }
    }


}
