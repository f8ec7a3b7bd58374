/*
 * Runs the launch screen: it initializes RegionInfo, marks the app as launching and polls
 * RegionInfo readiness before moving on to MainActivity. On the very first run, tracked by the
 * WL_TP preference in "My_Data", it shows a welcome overlay and waits for its go button, which
 * shows the "welcome" interstitial. On later runs it shows the "bk" or "orgbk" interstitial
 * straight away. Both routes open MainActivity from the ad callback, clear the launching flag and
 * finish. A result of 2 leaves MainActivity.wallAdPending set for the next wallpaper tap.
 */
package com.vallabex.wall.cartoon.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.vallabex.wall.cartoon.R;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;

public class LauncherActivity extends AppCompatActivity {
    /**
     * Bound to the main looper, so every readiness check runs on the UI thread and may touch views
     * directly.
     */
    public final Handler launchHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        RegionInfo.init(this);
        // The launching flag stays true until a route to MainActivity clears it in its ad
        // callback. MainActivity also clears it on create and on resume.
        RegionInfo.setLaunching(true);

        // Click listeners
        findViewById(R.id.wl_bg).setOnClickListener(new View.OnClickListener() {
            // A clickable overlay consumes taps, so while the welcome background is visible
            // nothing underneath it reacts.
            @Override
            public void onClick(View v) {
                // consume
            }
        });

        findViewById(R.id.wall_gobtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is hidden before the ad request, so it is gone whether or not an ad
                // appears.
                findViewById(R.id.wl_bg).setVisibility(View.GONE);
                RegionInfo.showInterstitial(LauncherActivity.this, "welcome", new AdShowCallback() {
                    @Override
                    public void onResult(int result) {
                        try {
                            Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                            startActivity(intent);
                            RegionInfo.setLaunching(false);
                            finish();
                            // Set after finish(). The flag is static, so MainActivity reads it on
                            // the first wallpaper tap regardless of when its onCreate runs.
                            if (result == 2) MainActivity.wallAdPending = true;
                        } catch (Throwable t) {}
                    }
                });
            }
        });

        // Analytics
        AdAnalytics.logAppEvent("ac_lau");

        scheduleLaunchCheck();
    }

    @Override
    public void onPause() {
        super.onPause();
        RegionInfo.onActivityPaused(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        RegionInfo.onActivityResumed(this);
    }

    @Override
    public void onDestroy() {
        // Pending readiness checks go with the screen, so they neither hold it nor open main from it.
        launchHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // disabled during launcher
    }

    /**
     * Polls up to four times, 3000 ms apart. The checks at about 3, 6 and 9 seconds move on only
     * if RegionInfo.isReady(), and the fourth at about 12 seconds moves on unconditionally. For
     * example, if readiness arrives at 7 seconds, the 9-second check proceeds; if it never
     * arrives, the launcher still leaves after 12 seconds.
     */
    public final void scheduleLaunchCheck() {
        launchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (RegionInfo.isReady()) {
                    // WL_TP is written to 1 before the overlay is shown, and commit() writes it
                    // synchronously. So the welcome route is taken only on the first launch that
                    // reaches this point.
                    int wlTp = MainActivity.getPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 0);
                    if (wlTp == 0) {
                        MainActivity.putPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 1);
                        showWelcomeBackground();
                    } else {
                        openMainWithAd();
                    }
                } else {
                    launchHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (RegionInfo.isReady()) {
                                int wlTp = MainActivity.getPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 0);
                                if (wlTp == 0) {
                                    MainActivity.putPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 1);
                                    showWelcomeBackground();
                                } else {
                                    openMainWithAd();
                                }
                            } else {
                                launchHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (RegionInfo.isReady()) {
                                            int wlTp = MainActivity.getPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 0);
                                            if (wlTp == 0) {
                                                MainActivity.putPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 1);
                                                showWelcomeBackground();
                                            } else {
                                                openMainWithAd();
                                            }
                                        } else {
                                            launchHandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // This last check skips isReady(), so the screen
                                                    // cannot wait forever on RegionInfo.
                                                    int wlTp = MainActivity.getPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 0);
                                                    if (wlTp == 0) {
                                                        MainActivity.putPrefInt(MainActivity.getPrefs(LauncherActivity.this, "My_Data"), "WL_TP", 1);
                                                        showWelcomeBackground();
                                                    } else {
                                                        openMainWithAd();
                                                    }
                                                }
                                            }, 3000);
                                        }
                                    }
                                }, 3000);
                            }
                        }
                    }, 3000);
                }
            }
        }, 3000);
    }

    public final void openMainWithAd() {
        // The ad name depends on RegionInfo.nonOrganic: "bk" when it is true, "orgbk" otherwise.
        String adName = RegionInfo.nonOrganic ? "bk" : "orgbk";
        RegionInfo.showInterstitial(LauncherActivity.this, adName, new AdShowCallback() {
            @Override
            public void onResult(int result) {
                try {
                    Intent intent = new Intent(LauncherActivity.this, MainActivity.class);
                    startActivity(intent);
                    RegionInfo.setLaunching(false);
                    finish();
                    if (result == 2) MainActivity.wallAdPending = true;
                } catch (Throwable t) {}
            }
        });
    }

    /**
     * Only reveals the overlay; navigation then waits for the wall_gobtn tap.
     */
    public final void showWelcomeBackground() {
        findViewById(R.id.wl_bg).setVisibility(View.VISIBLE);
    }
}
