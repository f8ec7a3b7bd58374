/*
 * Walks the app's screens under Robolectric with the ad layer initialised for real. Each test
 * builds activities, clicks their views and idles the main looper so delays and ad callbacks run.
 * It then checks which screen was asked to start, the "My_Data" prefs, and which analytics events
 * were logged. A successful interstitial at a placement is recognised by its ad_admintshowsuc_
 * event with the placement name. setUp's reset clears all ad state and the viewer's static list.
 */
package com.vallabex.wall.cartoon.view;

import static com.vallabex.wall.cartoon.TestApp.await;
import static com.vallabex.wall.cartoon.TestApp.count;
import static com.vallabex.wall.cartoon.TestApp.idle;
import static com.vallabex.wall.cartoon.TestApp.logged;
import static com.vallabex.wall.cartoon.TestApp.next;
import static com.vallabex.wall.cartoon.TestApp.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.vallabex.wall.cartoon.R;
import com.vallabex.wall.cartoon.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.ads.AdPrefs;
import app.ads.AppOpenAdCache;
import app.ads.RegionInfo;

/** The screens, from LauncherActivity's flow, over the real ad layer and the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AppFlowTest {
    Application app;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
    }

    SharedPreferences data() {
        // The same prefs file the activities read and write, so tests can seed WL_TP and RT_TP and
        // check them.
        return MainActivity.getPrefs(app, "My_Data");
    }

    /** The ad layer ready, as the launcher leaves it. */
    void adsReady() {
        RegionInfo.init(app);
        idle(0);
    }

    @Test
    public void firstRunShowsWelcomeThenItsAdThenMainList() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        View overlay = launcher.findViewById(R.id.wl_bg);
        assertEquals(View.GONE, overlay.getVisibility());
        // After 3 seconds of looper time the welcome overlay appears and WL_TP is stored as 1, so
        // later runs skip it.
        idle(3000);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(1, data().getInt("WL_TP", 0));

        // Back is ignored while the welcome overlay is up.
        launcher.onBackPressed();
        assertFalse(launcher.isFinishing());
        launcher.findViewById(R.id.wall_gobtn).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        // The welcome ad's result arrives on idle, and only then is MainActivity started and the
        // launcher finished.
        idle(0);
        assertTrue(logged("ad_admintshowsuc_welcome"));
        assertEquals(".view.MainActivity", nextScreen(launcher));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void laterRunGoesToMainListThroughOrgbkOrBkAd() {
        // With WL_TP already 1 the welcome is skipped. An organic install goes through the orgbk
        // placement and a non-organic one through bk.
        MainActivity.putPrefInt(data(), "WL_TP", 1);
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(3000);
        assertEquals(View.GONE, launcher.findViewById(R.id.wl_bg).getVisibility());
        assertTrue(logged("ad_admintshowsuc_orgbk"));
        assertEquals(".view.MainActivity", nextScreen(launcher));

        TestApp.reset();
        // Written after reset, so the next init reads the install as non-organic.
        AdPrefs.setInstalledOrganic(app, false);
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        idle(3000);
        assertTrue(logged("ad_admintshowsuc_bk"));
        assertEquals(".view.MainActivity", nextScreen(launcher));
    }

    @Test
    public void launcherGoesAheadOnTheFourthCheckWhenAdsNeverGetReady() {
        RegionInfo.context = app; // init does nothing more, so no config reports ready
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // The fourth readiness check falls between 11.9 and 12 seconds. There the launcher goes
        // ahead and shows the welcome overlay without ads.
        idle(11900);
        assertEquals(View.GONE, launcher.findViewById(R.id.wl_bg).getVisibility());
        idle(100);
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.wl_bg).getVisibility());
    }

    @Test
    public void mainListHasEachPictureTwiceAdRowsAndBanner() throws Exception {
        adsReady();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idle(100);
        // 8 pictures listed twice, an ad after the 6th and then after every 10th
        assertEquals(18, main.items.size());
        // Positions 0 to 5 are pictures, 6 is an ad, 7 to 16 are ten more pictures and 17 is an
        // ad, so 16 pictures plus 2 ads make 18.
        for (int i = 0; i < 18; i++) assertEquals(i == 6 || i == 17 ? 2 : 1, main.items.get(i).type);
        assertEquals("file:///android_asset/piclist/pic1.png", main.items.get(0).path);
        assertEquals(main.items.get(0).path, main.items.get(9).path);
        GridLayoutManager grid = (GridLayoutManager) main.picList.getLayoutManager();
        // Ad rows span both columns of the grid, while pictures take one column each.
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(6));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(5));
        ImageView picture = (ImageView) main.picList.findViewHolderForAdapterPosition(0).itemView;
        // Glide decodes off the main thread, so await keeps idling until the drawable is set.
        assertTrue(await(() -> picture.getDrawable() != null));

        AdView banner = (AdView) ((FrameLayout) main.findViewById(R.id.ad_container)).getChildAt(0);
        assertNotNull(banner.getAdSize());
        assertEquals(1, count("ad_admntbnimpress_main"));
        // Pausing and resuming loads the main banner again, which logs a second impression.
        controller.pause().resume();
        idle(0);
        assertEquals(2, count("ad_admntbnimpress_main"));

        // Row 6 is only bound once it is scrolled into view, and binding fills its frame with the
        // native ad.
        main.picList.scrollToPosition(6);
        idle(100);
        FrameLayout adItem = (FrameLayout) main.picList.findViewHolderForAdapterPosition(6).itemView;
        NativeAdView ad = (NativeAdView) adItem.getChildAt(0);
        assertEquals("Ad", ((TextView) ad.findViewById(R.id.primary)).getText().toString());
    }

    @Test
    public void tappingPictureOpensViewerWithTheNextTwelveItems() {
        adsReady();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // The click starts the viewer and fills the static WallActivity.wallpapers list it reads.
        main.picList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(".view.WallActivity", nextScreen(main));
        // items 1 to 12 without the ad at 6
        assertEquals(11, WallActivity.wallpapers.size());
        assertEquals(main.items.get(1).path, WallActivity.wallpapers.get(0));
        assertEquals(main.items.get(12).path, WallActivity.wallpapers.get(10));

        // within the last 12 items: the tapped one, then the other pictures of that tail
        main.picAdapter.listener.onItemClick(main.picAdapter, null, 10);
        // The tail is items 6 to 17, whose ten pictures are 7 to 16. The list therefore starts
        // with 10, then 7, 8 and 9, then 11 on to 16.
        assertEquals(10, WallActivity.wallpapers.size());
        assertEquals(main.items.get(10).path, WallActivity.wallpapers.get(0));
        assertEquals(main.items.get(7).path, WallActivity.wallpapers.get(1));
        assertEquals(main.items.get(16).path, WallActivity.wallpapers.get(9));

        // Drains the intent left by the previous tap, so the null below can only come from the ad
        // tap.
        next(main);
        main.picAdapter.listener.onItemClick(main.picAdapter, null, 6); // an ad item
        assertNull(next(main));
    }

    @Test
    public void pendingAdIsShownBeforeTheFirstTappedPictureOnly() {
        adsReady();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With wallAdPending set, the tap clears the flag and shows the mainlistclick interstitial
        // first. The viewer only starts once that result is delivered on idle.
        MainActivity.wallAdPending = true;
        main.picAdapter.listener.onItemClick(main.picAdapter, null, 0);
        assertFalse(MainActivity.wallAdPending);
        assertNull(next(main));
        idle(0);
        assertTrue(logged("ad_admintshowsuc_mainlistclick"));
        assertEquals(".view.WallActivity", nextScreen(main));
    }

    @Test
    public void ratingOverlayShowsOnceAndOpensStoreFromFourStars() {
        // RT_TP of 1 makes the rating overlay show on create and moves RT_TP to 2, so it shows
        // only once.
        MainActivity.putPrefInt(data(), "RT_TP", 1);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        View overlay = main.findViewById(R.id.rtbg);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(2, data().getInt("RT_TP", 0));

        // Submitting three stars closes the overlay without opening the store; from four stars,
        // submitting opens the market page.
        main.findViewById(R.id.star_3).performClick();
        assertEquals(3.0f, main.rating, 0);
        main.findViewById(R.id.rtsubbtn).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertNull(next(main));

        main.showRtBg();
        main.findViewById(R.id.star_4).performClick();
        // Stars up to the chosen one get the filled image, and the rest get the slot image.
        assertEquals(R.drawable.result_star, starImage(main, R.id.star_4));
        assertEquals(R.drawable.result_star_slot, starImage(main, R.id.star_5));
        main.findViewById(R.id.rtsubbtn).performClick();
        Intent store = next(main);
        assertEquals("market://details?id=com.vallabex.wall.cartoon", store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // RT_TP is 2 by now, so resuming does not bring the overlay back.
        controller.pause().resume();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    static int starImage(MainActivity main, int id) {
        // Identifies the drawable by the resource it was created from, which the shadow records.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsShareRateAboutAndHome() {
        adsReady();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_sysbtn).performClick();
        // Robolectric records the start but launches nothing, so SetActivity is built separately
        // next.
        assertEquals(".view.SetActivity", nextScreen(main));

        SetActivity set = Robolectric.buildActivity(SetActivity.class).setup().get();
        idle(0);
        assertTrue(((FrameLayout) set.findViewById(R.id.adbg)).getChildAt(0) instanceof AdView);
        // settopbtn2 shares the store link through a chooser titled with the app name, and
        // settopbtn3 opens the market page.
        set.findViewById(R.id.settopbtn2).performClick();
        Intent chooser = next(set);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Cartoon Wallpapers", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://play.google.com/store/apps/details?id=com.vallabex.wall.cartoon",
                share.getStringExtra(Intent.EXTRA_TEXT));
        set.findViewById(R.id.settopbtn3).performClick();
        assertEquals("market://details?id=com.vallabex.wall.cartoon", next(set).getDataString());

        // Home shows the setback interstitial, and the return to MainActivity comes with its
        // result on idle.
        set.findViewById(R.id.homebtn).performClick();
        idle(0);
        assertTrue(logged("ad_admintshowsuc_setback"));
        assertEquals(".view.MainActivity", nextScreen(set));

        SetActivity other = Robolectric.buildActivity(SetActivity.class).setup().get();
        // About opens straight away and SetActivity finishes, while system back, after an idle,
        // also leads to MainActivity.
        other.findViewById(R.id.settopbtn1).performClick();
        assertEquals(".view.AboutActivity", nextScreen(other));
        assertTrue(other.isFinishing());
        other = Robolectric.buildActivity(SetActivity.class).setup().get();
        other.onBackPressed();
        idle(0);
        assertEquals(".view.MainActivity", nextScreen(other));
    }

    @Test
    public void aboutReturnsToMainListThroughTheBackAd() {
        adsReady();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The back button returns through the aboutback interstitial and finishes the screen, and
        // system back also ends at MainActivity.
        about.findViewById(R.id.backbtn).performClick();
        idle(0);
        assertTrue(logged("ad_admintshowsuc_aboutback"));
        assertEquals(".view.MainActivity", nextScreen(about));
        assertTrue(about.isFinishing());

        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.onBackPressed();
        idle(0);
        assertEquals(".view.MainActivity", nextScreen(about));
    }

    WallActivity openViewer() {
        adsReady();
        // Eight asset paths seed the static list that the viewer pages through.
        for (int i = 1; i <= 8; i++) WallActivity.wallpapers.add("file:///android_asset/piclist/pic" + i + ".png");
        WallActivity wall = Robolectric.buildActivity(WallActivity.class).setup().get();
        idle(100);
        return wall;
    }

    @Test
    public void viewerShowsPagesAndTriesAnInterstitialEveryThirdFilledPage() {
        WallActivity wall = openViewer();
        assertEquals(8, wall.banner.getItemCount());
        assertTrue(((FrameLayout) wall.findViewById(R.id.info_adbg)).getChildAt(0) instanceof AdView);
        // Moving through pages 1 to 5 with a second of idling each lets the page loads finish. The
        // interstitial attempt is logged for walllist_1.
        for (int i = 1; i < 6; i++) {
            wall.banner.setCurrentItem(i);
            idle(1000);
        }
        assertTrue(wall.listPage >= 1);
        assertTrue(logged("ad_admintshowsuc_walllist_1"));
        // result 1 shows the "wall" banner again
        assertTrue(((FrameLayout) wall.findViewById(R.id.info_adbg)).getChildCount() > 1);

        // The back button shows wallbackbtn before returning to MainActivity, and the viewer
        // finishes.
        wall.findViewById(R.id.wall_backbtn).performClick();
        idle(0);
        assertTrue(logged("ad_admintshowsuc_wallbackbtn"));
        assertEquals(".view.MainActivity", nextScreen(wall));
        assertTrue(wall.isFinishing());
    }

    @Test
    public void settingWallpaperSetsItThenReturnsToMainList() throws Exception {
        WallActivity wall = openViewer();
        wall.findViewById(R.id.wall_setbtn).performClick();
        // Setting a wallpaper sets RT_TP to 1, which makes the next MainActivity show the rating
        // overlay.
        assertEquals(1, data().getInt("RT_TP", 0));
        // The wallpaper is set off the main thread, and the toast only appears once await idles
        // its result through.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wallpaper set success", ShadowToast.getTextOfLatestToast());
        // The WallpaperManager shadow keeps the bitmap, so a non-null system bitmap shows the set
        // took place.
        assertNotNull(shadowOf(WallpaperManager.getInstance(app)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        idle(0);
        assertTrue(logged("ad_admintshowsuc_wallsetback"));
        assertEquals(".view.MainActivity", nextScreen(wall));
    }

    @Test
    public void comingBackToTheAppShowsTheOpenAdThenMainList() {
        adsReady();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertNull(next(main));
        // A full pause, stop, restart and resume of the same activity counts as a return, which
        // starts OpResumeActivity.
        controller.pause().stop().restart().start().resume();
        assertEquals(".view.OpResumeActivity", nextScreen(main));

        // OpResumeActivity shows the opresume ad, clears showingOpenAd once its result arrives,
        // returns to MainActivity and finishes. hotCount became 1 when the return was seen.
        OpResumeActivity resume = Robolectric.buildActivity(OpResumeActivity.class).setup().get();
        idle(0);
        assertTrue(logged("ad_admopshowsuc_opresume"));
        assertEquals(".view.MainActivity", nextScreen(resume));
        assertFalse(RegionInfo.showingOpenAd);
        assertTrue(resume.isFinishing());
        assertEquals(1, RegionInfo.hotCount);

        // with no open ad cached the callback runs inside showOpenAd, and the flag is still cleared
        AppOpenAdCache.getInstance().appOpenAd = null;
        resume = Robolectric.buildActivity(OpResumeActivity.class).setup().get();
        assertEquals(".view.MainActivity", nextScreen(resume));
        assertFalse(RegionInfo.showingOpenAd);
    }
}
