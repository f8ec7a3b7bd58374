/*
 * Shows the about screen and logs an "ac_ab" event on creation. Both the system back key and the
 * on-screen back button go through showAdThenOpenMain. That method asks RegionInfo for the
 * "aboutback" interstitial and moves on to MainActivity only from inside its callback.
 */
package com.vallabex.wall.cartoon.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.vallabex.wall.cartoon.R;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;

public class AboutActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setClickListeners();

        AdAnalytics.logAppEvent("ac_ab");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        showAdThenOpenMain("aboutback");
    }

    public final void setClickListeners() {
        findViewById(R.id.backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAdThenOpenMain("aboutback");
            }
        });
    }

    /**
     * The result code is ignored. Whatever the callback reports, it opens MainActivity and
     * finishes this screen, so leaving depends on RegionInfo calling the callback.
     */
    public final void showAdThenOpenMain(String adName) {
        RegionInfo.showInterstitial(AboutActivity.this, adName, new AdShowCallback() {
            @Override
            public void onResult(int result) {
                try {
                    Intent intent = new Intent(AboutActivity.this, MainActivity.class);
                    startActivity(intent);
                    // Finishing after startActivity drops the about screen from the back stack
                    // once main is open.
                    finish();
                } catch (Throwable t) {
                }
            }
        });
    }
}
