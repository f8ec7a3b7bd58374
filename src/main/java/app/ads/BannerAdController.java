/*
 * Holds the banner and list-banner unit ids plus the placement of the latest show, and hands
 * banner creation to AdManager. The placement is stored before the view is created because
 * AdManager's banner listeners read it when logging clicks and impressions. A later show call
 * therefore changes the tag used by banners created earlier.
 */
package app.ads;

import android.app.Activity;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

public class BannerAdController {
    public static synchronized BannerAdController getInstance() {
        if (instance == null) {
            instance = new BannerAdController();
        }
        return instance;
    }
    public String placement = "";
    /**
     * While empty, AdManager creates no banner and returns null.
     */
    public String bannerUnitId = "";
    public String listUnitId = "";
    public static BannerAdController instance;

    public BannerAdController() {
    }

    public void setBannerUnitId(String unitId) {
        bannerUnitId = unitId;
    }

    public void setListUnitId(String unitId) {
        listUnitId = unitId;
    }

    public AdView showBanner(String placement, Activity activity, FrameLayout adContainer) {
        this.placement = placement;
        return AdManager.getInstance().createAdaptiveBanner(bannerUnitId, activity, adContainer);
    }

    public AdView showListBanner(String placement, Activity activity, FrameLayout adContainer) {
        this.placement = placement;
        return AdManager.getInstance().createListBanner(listUnitId, activity, adContainer);
    }
}
