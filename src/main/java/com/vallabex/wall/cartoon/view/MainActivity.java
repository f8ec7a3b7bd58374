/*
 * Runs the main wallpaper grid: pictures found under the "piclist" asset folder become list items
 * with ad rows interleaved, shown two per row in a RecyclerView. Tapping a picture copies up to
 * twelve nearby picture paths into WallActivity.wallpapers and opens WallActivity. When the
 * launcher set wallAdPending, a one-shot interstitial is shown first. A five-star rating overlay
 * appears once when the RT_TP preference is 1, and submitting four or more stars opens the store
 * page. The activity also owns a banner ad whose pause, reload, resume and destroy follow its own
 * lifecycle.
 */
package com.vallabex.wall.cartoon.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.vallabex.wall.cartoon.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;
import piclist.PicItem;
import piclist.PicItemDecoration;
import piclist.PicListAdapter;

public class MainActivity extends AppCompatActivity {
    /**
     * Static so the launcher can set it before this activity exists; the first picture tap
     * consumes it.
     */
    public static boolean wallAdPending = false;
    /**
     * Stays null until onCreate looks it up, which is why hideRtBg and showRtBg check it.
     */
    public FrameLayout rtBgLayout = null;

    public PicListAdapter picAdapter = null;
    public List<PicItem> items = new ArrayList<>();
    public RecyclerView picList;

    /**
     * Zero until a star is tapped; only values of 4 or more lead to the store.
     */
    public float rating = 0;
    public AdView bannerAd = null;

    // Helpers
    public static SharedPreferences getPrefs(Context ctx, String name) {
        return ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
    /**
     * Falls back to def when getInt throws, such as when the key holds a value of another type.
     */
    public static int getPrefInt(SharedPreferences pref, String key, int def) {
        try { return pref.getInt(key, def); } catch (Exception e){ e.printStackTrace(); return def; }
    }
    public static boolean putPrefInt(SharedPreferences pref, String key, int val) {
        // commit() writes synchronously and returns whether the write succeeded; the callers here
        // ignore that result.
        return pref.edit().putInt(key, val).commit();
    }

    public void hideRtBg() {
        if (rtBgLayout != null) rtBgLayout.setVisibility(View.GONE);
    }

    public void showRtBg() {
        if (rtBgLayout != null) rtBgLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Example: if no star was tapped, rating stays 0 and submit just hides the overlay. Star_3
     * gives 3.0 and also only hides it. Star_4 or star_5 hide it and open the store.
     */
    public void hideRtBgAndRate() {
        hideRtBg();
        if (rating >= 4.0f) {
            openStorePage();
        }
    }

    public final void openStorePage() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Bound to the Play Store package. If that app is absent, startActivity throws and the
            // catch below makes the tap do nothing.
            intent.setPackage("com.android.vending");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Throwable ignored) {}
    }

    public ArrayList<String> listAssetPaths(List<String> files) {
        ArrayList<String> filePathList = new ArrayList<>();
        try {
            for(int i = 0; i < files.size();i++) {
                for(String f: getAssets().list(files.get(i))) {
                    String path = "file:///android_asset/" + files.get(i) + File.separator + f;
                    filePathList.add(path);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return  filePathList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_sysbtn).setOnClickListener(v -> {
            Intent intent = new Intent(MainActivity.this, SetActivity.class);
            startActivity(intent);
        });

        rtBgLayout = findViewById(R.id.rtbg);
        findViewById(R.id.rtbg).setOnClickListener(v -> {
            // ignore
        });

        // Each star sets rating to its own number and fills stars up to it. Star_2, for example,
        // fills stars 1 and 2 and shows empty slots for 3 to 5.
        findViewById(R.id.star_1).setOnClickListener(v -> {
            rating = 1.0f;
            ((ImageView)findViewById(R.id.star_1)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_2)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_3)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_4)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_5)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
        });
        findViewById(R.id.star_2).setOnClickListener(v -> {
            rating = 2.0f;
            ((ImageView)findViewById(R.id.star_1)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_2)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_3)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_4)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_5)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
        });
        findViewById(R.id.star_3).setOnClickListener(v -> {
            rating = 3.0f;
            ((ImageView)findViewById(R.id.star_1)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_2)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_3)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_4)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
            ((ImageView)findViewById(R.id.star_5)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
        });
        findViewById(R.id.star_4).setOnClickListener(v -> {
            rating = 4.0f;
            ((ImageView)findViewById(R.id.star_1)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_2)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_3)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_4)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_5)).setImageDrawable(getDrawable(R.drawable.result_star_slot));
        });
        findViewById(R.id.star_5).setOnClickListener(v -> {
            rating = 5.0f;
            ((ImageView)findViewById(R.id.star_1)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_2)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_3)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_4)).setImageDrawable(getDrawable(R.drawable.result_star));
            ((ImageView)findViewById(R.id.star_5)).setImageDrawable(getDrawable(R.drawable.result_star));
        });
        findViewById(R.id.rtsubbtn).setOnClickListener(v -> {
            hideRtBgAndRate();
        });

        picList = findViewById(R.id.piclist);
        // Hidden while items are built and made visible again once the list is complete.
        picList.setVisibility(View.GONE);

        List<String> folders = new ArrayList<>();
        folders.add("piclist");
        // The same folder is added twice, so listAssetPaths returns every picture twice, as two
        // consecutive runs.
        folders.add("piclist");

        List<String> imgList = listAssetPaths(folders);

        // Insert an ad item after every tenth entry (the first one comes sooner)
        int pos = 4;
        for (int i = 0; i < imgList.size(); i++) {
            PicItem item = new PicItem();
            item.path = imgList.get(i);
            items.add(item);
            pos++;
            if (pos >= 10) {
                PicItem aditem = new PicItem();
                aditem.type = 2;
                items.add(aditem);
                pos = 0;
            }
        }

        picList.setVisibility(View.VISIBLE);

        picAdapter = new PicListAdapter();
        picAdapter.setItems(items);
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        picList.setLayoutManager(manager);
        // Only type 1 items react. Away from the end, the twelve entries starting at the tapped
        // one are scanned. Within the last twelve, the tapped picture goes first, followed by the
        // other pictures of the last twelve. Ad items are skipped, so WallActivity gets fewer than
        // twelve paths when ads fall in the range. Example with 40 items: tapping 5 scans 5 to 16;
        // tapping 30 adds 30, then 28, 29 and 31 to 39.
        picAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (items.get(position).type == 1) {
                WallActivity.wallpapers.clear();
                if (position >= items.size() - 12) {
                    WallActivity.wallpapers.add(items.get(position).path);
                    for (int i = items.size() - 12; i < items.size(); i++) {
                        if (i != position) {
                            if (items.get(i).type == 1) WallActivity.wallpapers.add(items.get(i).path);
                        }
                    }
                } else {
                    // Here position is below size - 12, so position + 11 is always a valid index.
                    for (int i = position; i < position + 12; i++) {
                        if (items.get(i).type == 1) WallActivity.wallpapers.add(items.get(i).path);
                    }
                }

                if (wallAdPending) {
                    // Cleared before the ad is requested, so only this one tap shows it and later
                    // taps open WallActivity directly.
                    wallAdPending = false;
                    RegionInfo.showInterstitial(MainActivity.this, "mainlistclick", new AdShowCallback() {
                        @Override
                        public void onResult(int result) {
                            try {
                                Intent intent = new Intent(MainActivity.this, WallActivity.class);
                                startActivity(intent);
                            } catch (Throwable t) {}
                        }
                    });
                } else {
                    Intent intent = new Intent(MainActivity.this, WallActivity.class);
                    startActivity(intent);
                }
            }
        });
        picList.setAdapter(picAdapter);
        // Ad items (view type 2) span both columns of the two-column grid; pictures take one.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (picAdapter.getItemViewType(position)==2) return 2;
                return 1;
            }
        });
        picList.addItemDecoration(new PicItemDecoration(this, 1));

        RegionInfo.init(this);
        // Reaching the main list ends the launching phase whichever screen opened it.
        RegionInfo.setLaunching(false);

        AdAnalytics.logAppEvent("ac_main");

        // The banner may come back null, so every later use of bannerAd is null-checked and
        // wrapped in a catch.
        bannerAd = RegionInfo.showBanner("main", this, findViewById(R.id.ad_container));
    }

    @Override
    public void onPause() {
        super.onPause();
        RegionInfo.onActivityPaused(this);

        try {if (bannerAd != null) bannerAd.pause();} catch (Throwable ignored) {}
    }

    @Override
    public void onResume() {
        super.onResume();
        RegionInfo.onActivityResumed(this);

        // When RT_TP is 1, the rating overlay is shown and the value moves to 2 at once, so it
        // appears on only one resume. A value of 0 or 2 shows nothing.
        int rtTp = getPrefInt(getPrefs(this, "My_Data"), "RT_TP", 0);
        if (rtTp == 1) {
            putPrefInt(getPrefs(this, "My_Data"), "RT_TP", 2);
            showRtBg();
        }

        try {
            if (bannerAd != null) {
                // A new request is made only when none is in progress and the banner already has a
                // size; resume runs in either case.
                if (!bannerAd.isLoading() && bannerAd.getAdSize() != null) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    bannerAd.loadAd(adRequest);
                }
                bannerAd.resume();
            }
        } catch (Throwable ignored) {}

        // Cleared again on every resume, so returning here from any screen resets the flag.
        RegionInfo.setLaunching(false);
    }

    @Override
    public void onDestroy() {
        try {if (bannerAd != null) bannerAd.destroy();} catch (Throwable ignored) {}
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // no back action for main list
    }
}
