/*
 * A settings menu screen whose four buttons either leave the app's screens or open other ones. The
 * home button and the back key both call exitToMain, which shows an interstitial through
 * RegionInfo and opens MainActivity only from its callback. The other buttons open AboutActivity,
 * share a link to the app, or open the app's own store listing. On creation the screen logs an
 * event and places a banner ad.
 */
package com.vallabex.wall.cartoon.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.vallabex.wall.cartoon.R;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;

public class SetActivity extends AppCompatActivity
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById lookups below, or they would return null
        // and the listener setup would throw.
        setContentView(R.layout.activity_menu);

        findViewById(R.id.homebtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMain("setback");
            }
        });
        findViewById(R.id.settopbtn1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAbout();
            }
        });
        findViewById(R.id.settopbtn2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareApp();
            }
        });
        findViewById(R.id.settopbtn3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    // getPackageName supplies this app's own id, so the listing opened is always
                    // this app's.
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    // The intent is limited to the store package; if it is not installed,
                    // startActivity throws and the catch swallows it.
                    it.setPackage("com.android.vending");
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                }catch (Throwable ignored){ }
            }
        });

        AdAnalytics.logAppEvent("ac_set");
        // This runs after setContentView, because the banner is placed inside the adbg view found
        // in the layout.
        RegionInfo.showBanner("menu",this,findViewById(R.id.adbg));
    }

    @Override public void onBackPressed(){
        // Back uses the same "setback" tag as the home button, so both exits take the identical
        // interstitial path.
        exitToMain("setback");
    }

    public final void exitToMain(String tag){
        // MainActivity opens only from this callback, whatever result type showInterstitial reports, so
        // the screen stays until RegionInfo calls back.
        RegionInfo.showInterstitial(this, tag, new AdShowCallback() {
            @Override
            public void onResult(int type) {
                try {
                    Intent intent = new Intent(SetActivity.this, MainActivity.class);
                    SetActivity.this.startActivity(intent);
                    SetActivity.this.finish();
                }catch (Throwable ignored){}
            }
        });
    }

    public final void shareApp()
    {
        // Any failure, such as no app handling ACTION_SEND, is swallowed, and the tap then has no
        // visible effect.
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            sendIntent.setType("text/plain");
            // A web link is sent as plain text so that any share target can show it.
            String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(sendIntent,getString(R.string.app_name)));
        }catch (Throwable ignored){}
    }

    public final void openAbout(){
        Intent intent = new Intent(SetActivity.this,AboutActivity.class);
        startActivity(intent);
        // Finishing here means this menu is not kept beneath AboutActivity on the back stack.
        SetActivity.this.finish();
    }

}
