/*
 * Loads and shows Google Mobile Ads formats (interstitial, native, app-open and two kinds of
 * banner) for the cache and controller singletons. Each load is gated on canLoadAds and each show
 * on canShowAds. Load results go back to InterstitialCache, NativeAdCache or AppOpenAdCache, and a
 * refused load calls the matching onLoadFailed at once so those caches can clear their loading
 * state. Clicks on full-screen and native ads feed countClick, which keeps a daily click count in
 * AdPrefs that canLoadAds compares with limits from RegionInfo. Most steps log an analytics event,
 * often a second one tagged with the current placement.
 */
package app.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;

import com.alvivo.src.AdLoader2;

public class AdManager {
    /**
     * Created lazily by getInstance. The field is public, so it can also be replaced from outside.
     */
    public static AdManager instance;
    /**
     * Set on the first init call whatever the outcome, so later calls in an allowed region only
     * log and return.
     */
    public boolean initialized = false;

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /**
     * Runs from adContainer.post in createListBanner, so sizing and the request happen on a later
     * pass of the main loop, after the view has been added.
     */
    private void loadListBanner(AdView bnView, Activity activity) {
        bnView.setAdSize(getInlineBannerSize(activity));
        AdAnalytics.logAdEvent("admlistbnloadinit");
        AdRequest adRequest = new AdRequest.Builder().build();
        bnView.loadAd(adRequest);
    }

    private void loadAdaptiveBanner(AdView bnView, Activity activity) {
        bnView.setAdSize(getAdaptiveBannerSize(activity));
        AdAnalytics.logAdEvent("admntbnloadinit");
        AdRequest adRequest = new AdRequest.Builder().build();
        bnView.loadAd(adRequest);
    }

    /**
     * A refused load notifies the cache straight away. An empty unitId sends no request and
     * notifies no cache.
     */
    public void loadInterstitial(String unitId) {
        if (!canLoadAds()) {
            InterstitialCache.getInstance().onLoadFailed();
            return;
        }
        if (unitId.length() > 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // Uses RegionInfo's context rather than an activity. The result arrives asynchronously
            // in one of the two callbacks below.
            InterstitialAd.load(RegionInfo.getContext(), unitId, adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            AdAnalytics.logAdEvent("admintloadsuc");
                            InterstitialCache.getInstance().onLoadSuccess(interstitialAd);
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdAnalytics.logAdError("admintloadfail", loadAdError.toString());
                            InterstitialCache.getInstance().onLoadFailed();
                        }
                    });
            // Logged as soon as the request is issued, whatever its outcome.
            AdAnalytics.logAdEvent("admintloadinit");
        }
    }

    public void loadNative(String unitId) {
        if (!canLoadAds()) {
            NativeAdCache.getInstance().onLoadFailed();
            return;
        }
        if (unitId.length() > 0) {
            AdLoader adLoader = new AdLoader.Builder(RegionInfo.getContext(), unitId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            AdAnalytics.logAdEvent("admnaloadsuc");
                            NativeAdCache.getInstance().onAdLoaded(nativeAd);
                        }
                    })
                    .withAdListener(new AdListener() {
                        // Each loadNative builds a new listener, so this flag counts and logs at
                        // most one click per loader.
                        public boolean clicked = false;

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            if (!clicked) {
                                clicked = true;
                                AdAnalytics.logAdEvent("admnaclick");
                                AdAnalytics.logAdEvent("admnaclick_"
                                        + NativeAdCache.getInstance().placement);
                                // Increments the persisted daily click count that canLoadAds
                                // checks.
                                countClick();
                            }
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdAnalytics.logAdError("admnaloadfail", loadAdError.toString());
                            NativeAdCache.getInstance().onLoadFailed();
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            AdAnalytics.logAdEvent("admnaimpress");
                            AdAnalytics.logAdEvent("admnaimpress_"
                                    + NativeAdCache.getInstance().placement);
                        }
                    })
                    .build();
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
            AdAnalytics.logAdEvent("admnaloadinit");
        }
    }

    public void loadAppOpen(String unitId) {
        if (!canLoadAds()) {
            AppOpenAdCache.getInstance().onLoadFailed();
            return;
        }
        if (unitId.length() > 0) {
            AdRequest adRequest = new AdRequest.Builder().build();
            AppOpenAd.load(RegionInfo.getContext(), unitId, adRequest, 1, new AppOpenAd.AppOpenAdLoadCallback() {
                @Override
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    super.onAdLoaded(appOpenAd);
                    AdAnalytics.logAdEvent("admoploadsuc");
                    AppOpenAdCache.getInstance().onAdLoaded(appOpenAd);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAnalytics.logAdError("admoploadfail", loadAdError.toString());
                    AppOpenAdCache.getInstance().onLoadFailed();
                }
            });
            AdAnalytics.logAdEvent("admoploadinit");
        }
    }

    /**
     * Converts the window width to dp. On Android 11 (R) and later, the current window bounds
     * replace the display width. Example: 1080 px at density 2.625 gives (int) 411.43 = 411 dp,
     * which is passed to the anchored adaptive size for the current orientation.
     */
    public final AdSize getAdaptiveBannerSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = activity.getWindowManager()
                    .getCurrentWindowMetrics()
                    .getBounds()
                    .width();
        }
        int adWidth = (int) (widthPixels / outMetrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

    /**
     * Same width calculation as getAdaptiveBannerSize, but it asks for a portrait inline adaptive
     * size.
     */
    public final AdSize getInlineBannerSize(Activity activity) {
        DisplayMetrics outMetrics = activity.getResources().getDisplayMetrics();
        float widthPixels = outMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            widthPixels = activity.getWindowManager()
                    .getCurrentWindowMetrics()
                    .getBounds()
                    .width();
        }
        int adWidth = (int) (widthPixels / outMetrics.density);
        return AdSize.getPortraitInlineAdaptiveBannerAdSize(activity, adWidth);
    }

    public void init() {
        // In an allowed region only the first call does any work. SDK initialization starts unless
        // masking is on, organic-only is set and the device is not whitelisted; in that case only
        // an event is logged and the SDK is not initialized.
        if (RegionInfo.isRegionAllowed(RegionInfo.getContext())) {
            if (initialized) {
                AdAnalytics.logAdEvent("adminit_re");
                return;
            }
            initialized = true;
            if ((!RegionInfo.maskEnabled) || (!RegionInfo.organicOnly) || RegionInfo.isWhitelisted()) {
                AdAnalytics.logAdEvent("adminit");
                AdSettings.setDataProcessingOptions(new String[]{});

                MobileAds.initialize(RegionInfo.getContext(), new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        AdAnalytics.logAdEvent("adminitend");
                    }
                });
            } else {
                AdAnalytics.logAdEvent("adminitmaskorg");
            }
        } else {
            // The flag is set here too, so a later call that finds the region allowed returns at
            // the initialized check without initializing the SDK.
            initialized = true;
            AdAnalytics.logAdEvent("adminit_un");
        }
    }

    /**
     * Whitelisted devices always pass. Otherwise only the region check applies, with no click
     * limit, unlike canLoadAds.
     */
    public boolean canShowAds() {
        if (RegionInfo.isWhitelisted()) {
            return true;
        }
        if (!RegionInfo.isRegionAllowed(RegionInfo.getContext())) {
            return false;
        }
        return true;
    }

    /**
     * The checks run in order: whitelist, then region, then the daily click limit, and last the
     * mask plus organic-only rule, which overrides the click result.
     */
    public boolean canLoadAds() {
        if (RegionInfo.isWhitelisted()) {
            return true;
        }
        if (!RegionInfo.isRegionAllowed(RegionInfo.getContext())) {
            return false;
        }
        // checkNewDay resets the click counters when the day of month changes, so on the first
        // call of a new day the limit comparison is skipped.
        boolean newDay = AdPrefs.checkNewDay(RegionInfo.getContext());
        boolean canLoad = true;
        if (!newDay) {
            // With masking on, the count is compared with clickLimit, otherwise with
            // maskClickLimit. Example: maskEnabled true, clickLimit 3 and a stored count of 3 give
            // canLoad false until the day changes.
            if (RegionInfo.maskEnabled) {
                if (AdPrefs.getClickCount(RegionInfo.getContext()) >= RegionInfo.clickLimit) {
                    canLoad = false;
                }
            } else {
                if (AdPrefs.getClickCount(RegionInfo.getContext()) >= RegionInfo.maskClickLimit) {
                    canLoad = false;
                }
            }
        }
        // Masking with organic-only blocks every load for non-whitelisted devices, whatever the
        // click count.
        if (RegionInfo.maskEnabled && RegionInfo.organicOnly) {
            canLoad = false;
        }
        return canLoad;
    }

    /**
     * The lifecycle hooks have empty bodies, so calling them has no effect.
     */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /**
     * Counts only when checkNewDay returns false, so a click that lands on the first call of a new
     * day is not added. Example: stored 2 becomes clk 3, logs the event with suffix 3 and stores
     * 3. From 10 upward the "max" event is logged instead.
     */
    public void countClick() {
        if (!AdPrefs.checkNewDay(RegionInfo.getContext())) {
            int clk = AdPrefs.getClickCount(RegionInfo.getContext());
            clk++;
            if (clk < 10) {
                AdAnalytics.logAdEvent("admadclick_" + clk);
            } else {
                AdAnalytics.logAdEvent("admadclick_max");
            }
            AdPrefs.setClickCount(RegionInfo.getContext(), clk);
        }
    }

    public AdView createListBanner(String unitId, Activity activity, FrameLayout adContainer) {
        // Banners check canShowAds, so the click limits that stop full-screen and native loads do
        // not stop banners.
        if (!canShowAds()) return null;

        if (unitId.length() > 0) {
            // The view is built with RegionInfo's context. The activity is used only for sizing.
            AdView bnView = new AdView(RegionInfo.getContext());
            bnView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdAnalytics.logAdEvent("admlistbnclick");
                    AdAnalytics.logAdEvent("admlistbnclick_" + BannerAdController.getInstance().placement);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAnalytics.logAdError("admlistbnloadfail", loadAdError.toString());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdAnalytics.logAdEvent("admlistbnimpress");
                    AdAnalytics.logAdEvent("admlistbnimpress_" + BannerAdController.getInstance().placement);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            bnView.setAdUnitId(unitId);
            adContainer.addView(bnView);

            // The view is attached before the load is posted to the container's queue, so sizing
            // runs later on the main thread.
            adContainer.post(() -> loadListBanner(bnView, activity));
            return bnView;
        }
        return null;
    }

    /**
     * Same flow as createListBanner, with its own event names and an anchored adaptive size.
     */
    public AdView createAdaptiveBanner(String unitId, Activity activity, FrameLayout adContainer) {
        if (!canShowAds()) return null;

        if (unitId.length() > 0) {
            AdView bnView = new AdView(RegionInfo.getContext());
            bnView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    AdAnalytics.logAdEvent("admntbnclick");
                    AdAnalytics.logAdEvent("admntbnclick_" + BannerAdController.getInstance().placement);
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    AdAnalytics.logAdError("admntbnloadfail", loadAdError.toString());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    AdAnalytics.logAdEvent("admntbnimpress");
                    AdAnalytics.logAdEvent("admntbnimpress_" + BannerAdController.getInstance().placement);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
            bnView.setAdUnitId(unitId);
            adContainer.addView(bnView);

            adContainer.post(() -> loadAdaptiveBanner(bnView, activity));
            return bnView;
        }
        return null;
    }

    /**
     * When showing is refused, the cache is told the ad was dismissed. Its callback then fires
     * with 1 and a reload is queued, just as after a real close.
     */
    public void showInterstitial(Activity activity, InterstitialAd interstitialAd) {
        if (!canShowAds()) {
            //直接认为展示完成
            InterstitialCache.getInstance().onAdDismissed();
            return;
        }

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            // A new callback object is set on each call, so a click is counted once per show.
            public boolean clicked = false;

            @Override
            public void onAdClicked() {
                if (!clicked) {
                    clicked = true;
                    AdManager.this.countClick();

                    AdAnalytics.logAdEvent("admintclick");
                    AdAnalytics.logAdEvent("admintclick_" + InterstitialCache.getInstance().placement);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // interstitialShowing is cleared on close and on show failure. It is set only once
                // the SDK reports the ad on screen.
                RegionInfo.interstitialShowing = false;
                AdAnalytics.logAdEvent("admintclose");
                AdAnalytics.logAdEvent("admintclose_" + InterstitialCache.getInstance().placement);
                InterstitialCache.getInstance().onAdDismissed();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                RegionInfo.interstitialShowing = false;
                AdAnalytics.logAdError("admintshowfail", adError.toString());
                AdAnalytics.logAdEvent("admintshowfail_" + InterstitialCache.getInstance().placement);
                InterstitialCache.getInstance().onAdDismissed();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                RegionInfo.interstitialShowing = true;
                AdAnalytics.logAdEvent("admintshowsuc");
                AdAnalytics.logAdEvent("admintshowsuc_" + InterstitialCache.getInstance().placement);
            }
        });
        // Whitelisted devices take their own branch, which shows the ad without logging the extra
        // show events.
        if (RegionInfo.isWhitelisted()) {
            try {
                interstitialAd.show(activity);
            } catch (Throwable e) {
                AdAnalytics.logErrorEvent("sdk_err_12", e.toString());
            }
            return;
        }

        try {
            interstitialAd.show(activity);
            // Logged once show() returns without throwing. This does not mean the ad appeared;
            // onAdShowedFullScreenContent reports that.
            AdAnalytics.logAdEvent("admintshowmk");
            AdAnalytics.logAdEvent("admintshowmk_" + InterstitialCache.getInstance().placement);
        } catch (Throwable e) {
            AdAnalytics.logErrorEvent("sdk_err_16", e.toString());
        }
    }

    public NativeAd showNativeAd(int layoutId, Activity activity, NativeAd nativeAd, FrameLayout adContainer) {
        // A refusal resets the native cache's loading state and returns null instead of the ad.
        if (!canShowAds()) {
            NativeAdCache.getInstance().resetLoading();
            return null;
        }
        // The view is built from layoutId and replaces any existing children of the container,
        // which is also made visible.
        View nativeAdView = AdLoader2.createNativeAdView(layoutId, activity, nativeAd);
        adContainer.setVisibility(View.VISIBLE);
        adContainer.removeAllViews();
        adContainer.addView(nativeAdView);
        AdAnalytics.logAdEvent("admnashow");
        AdAnalytics.logAdEvent("admnashow" + NativeAdCache.getInstance().placement);

        // reset the native cache one second after showing
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs one second later on the main looper. Errors are caught and logged so the
                // delayed task does not throw.
                try {
                    NativeAdCache.getInstance().resetLoading();
                } catch (Throwable e) {
                    AdAnalytics.logErrorEvent("sdk_err_17", e.toString());
                }
            }
        }, 1000);
        return nativeAd;
    }

    public void showAppOpen(Activity activity, AppOpenAd appOpenAd) {
        // A refusal resets the app-open cache and sets no callback.
        if (!canShowAds()) {
            AppOpenAdCache.getInstance().onReset();
            return;
        }
        appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            public boolean clicked = false;

            @Override
            public void onAdClicked() {
                if (!clicked) {
                    clicked = true;
                    AdManager.this.countClick();
                    AdAnalytics.logAdEvent("admopclick");
                    AdAnalytics.logAdEvent("admopclick_" + AppOpenAdCache.getInstance().placement);
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                // appOpenShowing is false after close or failure and true once the ad is on
                // screen.
                RegionInfo.appOpenShowing = false;
                AdAnalytics.logAdEvent("admopclose");
                AdAnalytics.logAdEvent("admopclose_" + AppOpenAdCache.getInstance().placement);
                AppOpenAdCache.getInstance().onReset();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                RegionInfo.appOpenShowing = false;
                AdAnalytics.logAdError("admopshowfail", adError.toString());
                AdAnalytics.logAdEvent("admopshowfail_" + AppOpenAdCache.getInstance().placement);
                AppOpenAdCache.getInstance().onReset();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                RegionInfo.appOpenShowing = true;
                AdAnalytics.logAdEvent("admopshowsuc");
                AdAnalytics.logAdEvent("admopshowsuc_" + AppOpenAdCache.getInstance().placement);
            }
        });
        // The show events are logged after show() returns, before the SDK reports that the ad is
        // on screen.
        appOpenAd.show(activity);
        AdAnalytics.logAdEvent("admopshow");
        AdAnalytics.logAdEvent("admopshow_" + AppOpenAdCache.getInstance().placement);
    }
}
