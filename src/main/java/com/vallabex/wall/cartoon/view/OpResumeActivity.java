package com.vallabex.wall.cartoon.view;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.vallabex.wall.cartoon.R;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;

public class OpResumeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opresume);

        AdAnalytics.logAppEvent("showopresume");

        // For any result, the callback opens MainActivity, finishes this screen and clears
        // showingOpenAd.
        // Set before the call, since with no ad cached the callback runs inside it. Stays true
        // until resumeAdCallback runs.
        RegionInfo.showingOpenAd = true;
        RegionInfo.showOpenAd(this, "opresume", resumeAdCallback);
    }

    @Override
    public void onBackPressed() {
        // disabled during resume ad
    }

    public AdShowCallback resumeAdCallback = new AdShowCallback() {
        @Override
        public void onResult(int result) {
            try {
                Intent intent = new Intent(OpResumeActivity.this, MainActivity.class);
                OpResumeActivity.this.startActivity(intent);
                OpResumeActivity.this.finish();
                RegionInfo.showingOpenAd = false;
            } catch (Throwable t) {}
        }
    };
}
