/*
 * A swipeable wallpaper browser that shows the static wallpapers list in a BGABanner, loading each
 * page's image with Glide. The adapter counts page fills and asks RegionInfo for an interstitial
 * on every third one. The set button starts a WallpaperTask, which copies the current page's
 * ImageView rendering into a bitmap on the UI thread, hands it to WallpaperManager, and may then
 * return to MainActivity through an interstitial callback. The back key and back button leave
 * through exitToMain, which likewise opens MainActivity only from the interstitial callback.
 */
package com.vallabex.wall.cartoon.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.bumptech.glide.Glide;
import com.vallabex.wall.cartoon.R;

import app.ads.AdAnalytics;
import app.ads.AdShowCallback;
import app.ads.RegionInfo;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class WallActivity extends AppCompatActivity
{
    /**
     * The list is static, so it is shared across instances and outlives the activity. The banner
     * receives it in onCreate, so its contents must be in place before the activity starts, and an
     * empty list gives no pages.
     */
    static public ArrayList<String> wallpapers = new ArrayList<>();

    public BGABanner banner;
    /**
     * viewCount counts page fills since the last interstitial attempt, and listPage counts the
     * attempts that were made while ads could be shown.
     */
    public int viewCount=0;
    public int listPage=0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall);

        viewCount=0;
        listPage=0;

        banner = findViewById(R.id.banner_guide_content);

        findViewById(R.id.wall_backbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitToMain("btn");
            }
        });
        findViewById(R.id.wall_setbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setWallpaper();
                AdAnalytics.logAppEvent("wall_clickset");
            }
        });

        banner.setAdapter(new BGABanner.Adapter<ImageView, String>() {
            @Override
            public void fillBannerItem(BGABanner banner, ImageView itemView, String model, int position) {
                // every third item filled, try to show an interstitial
                viewCount++;
                // For example, the first two fills raise viewCount to 1 and 2. The third fill
                // makes it 3, resets it to 0 and, if canShowAds is true, raises listPage to 1 and
                // uses the tag "walllist_1".
                if(viewCount>=3){
                    viewCount=0;
                    if (RegionInfo.canShowAds()){
                        listPage++;
                        // After ten attempts the tag stops changing and stays "walllist_max",
                        // while listPage keeps rising.
                        if(listPage<=10){
                            RegionInfo.showInterstitial(WallActivity.this, "walllist_" + listPage, new AdShowCallback() {
                                @Override
                                public void onResult(int type) {
                                    // Only result type 1 leads to the banner being shown again in
                                    // info_adbg. Other types do nothing here.
                                    if(type==1){
                                        try {
                                            RegionInfo.showBanner("wall",WallActivity.this, findViewById(R.id.info_adbg));
                                        }catch (Throwable ignored){}
                                    }
                                }
                            });
                        }else{
                            RegionInfo.showInterstitial(WallActivity.this, "walllist_max", new AdShowCallback() {
                                @Override
                                public void onResult(int type) {
                                    if(type==1){
                                        try {
                                            RegionInfo.showBanner("wall",WallActivity.this, findViewById(R.id.info_adbg));
                                        }catch (Throwable ignored){}
                                    }
                                }
                            });
                        }
                    }
                }
                // The image loads on every fill, whether or not an ad was requested.
                loadImage(itemView,model);
            }
        });

        banner.setData(wallpapers,null);

        RegionInfo.showBanner("wall",this,findViewById(R.id.info_adbg));
        AdAnalytics.logAppEvent("ac_wall");
    }

    @Override
    public void onBackPressed()
    {
        exitToMain("back");
    }

    public final void exitToMain(String tag)
    {
        // The tag is prefixed, so "btn" and "back" become "wallbackbtn" and "wallbackback".
        RegionInfo.showInterstitial(this, "wallback"+tag, new AdShowCallback() {
            @Override
            public void onResult(int type)
            {
                try {
                    // The ad-showing flag is cleared before MainActivity starts.
                    RegionInfo.setAdShowing(false);
                    Intent intent = new Intent(WallActivity.this, MainActivity.class);
                    WallActivity.this.startActivity(intent);
                    WallActivity.this.finish();
                    // Only result type 2 sets MainActivity.wallAdPending, and it is set after
                    // finish() has been called.
                    if(type==2) MainActivity.wallAdPending =true;
                } catch (Throwable ignored) {
                }
            }
        });
    }


    public final void loadImage(ImageView imageView,String path){
        // centerCrop fills the view and cuts off the overflow. Because WallpaperTask copies the
        // view's drawing rather than the source file, the wallpaper is this cropped image.
        Glide
                .with(this)
                .load(path)
                .centerCrop()
                .into(imageView);
    }

    /* wallpaper setting */
    public WallpaperTask wallTask=null;
    public final void setWallpaper(){
        // Only the first set changes the "RT_TP" value under "My_Data" from 0 to 1. Later calls
        // leave it as it is.
        if(MainActivity.getPrefInt(MainActivity.getPrefs(this,"My_Data"),"RT_TP",0)==0){
            MainActivity.putPrefInt(MainActivity.getPrefs(this,"My_Data"),"RT_TP",1);
        }
        try {
            // A task that is still running is cancelled before a new one starts, so wallTask
            // refers only to the latest task. The cancelled task's onCancelled dismisses its own
            // dialog.
            if(wallTask!=null) wallTask.cancel(true);
            wallTask = new WallpaperTask();
            // The current page's ImageView becomes params[0] in doInBackground. If the lookup or
            // the start throws, the error toast is shown instead.
            wallTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, banner.getItemImageView(banner.getCurrentItem()));
        }catch (Throwable ignored){
            Toast.makeText(this,"Error setting wallpaper",Toast.LENGTH_SHORT).show();
        }
    }

    public final class WallpaperTask extends AsyncTask<ImageView, Void, Bitmap>
    {
        /**
         * The dialog is created in onPreExecute and dismissed in onPostExecute or onCancelled.
         */
        public Dialog progressDialog;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressDialog = createProgressDialog(WallActivity.this, "Setting", false);
            if (progressDialog != null) {
                try {
                    progressDialog.show();
                } catch (Throwable ignored) {}
            }
        }
        @Override
        public Bitmap doInBackground(final ImageView... params) {
            Bitmap bitmap = null;
            try {
                // The view's drawing cache is built and copied on the UI thread, while this
                // thread waits for the copy.
                FutureTask<Bitmap> copy = new FutureTask<>(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        params[0].setDrawingCacheEnabled(true);
                        // createBitmap copies the cache, so the result stays valid after the cache
                        // is disabled on the next line. Any exception in call() comes out of
                        // copy.get() and is caught, so doInBackground returns null and the "Error"
                        // toast follows.
                        Bitmap cache = Bitmap.createBitmap(params[0].getDrawingCache());
                        params[0].setDrawingCacheEnabled(false);
                        return cache;
                    }
                });
                // Views must be touched on the UI thread. The task is posted there, and get()
                // blocks this background thread until the copy is done.
                runOnUiThread(copy);
                bitmap = copy.get();
            }catch (Throwable ignored){}
            return bitmap;
        }
        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            try{
                if(bitmap!=null){
                    WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
                    Toast.makeText(WallActivity.this,"Wallpaper set success",Toast.LENGTH_SHORT).show();
                    // When ads can't be shown, the activity stays open after a successful set. The
                    // return to MainActivity happens only inside this callback.
                    if(RegionInfo.canShowAds()) {
                        RegionInfo.showInterstitial(WallActivity.this, "wallsetback", new AdShowCallback() {
                            @Override
                            public void onResult(int type) {
                                try {
                                    Intent intent = new Intent(WallActivity.this, MainActivity.class);
                                    WallActivity.this.startActivity(intent);
                                    WallActivity.this.finish();
                                    // Unlike exitToMain, this path does not clear the ad-showing
                                    // flag.
                                    if(type==2) MainActivity.wallAdPending =true;
                                }catch (Throwable ignored){}
                            }
                        });
                    }
                }
                else Toast.makeText(WallActivity.this,"Error",Toast.LENGTH_SHORT).show();
            }catch (Throwable ignored){}
            try {
                // Dismissal is in its own try, so it still runs after a failure in the block
                // above.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ignored) {}
        }
        @Override
        public void onCancelled() {
            super.onCancelled();
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ignored) {}
        }
        @Override
        public void onCancelled(Bitmap bitmap) {
            // The base onCancelled(Result) calls the no-argument onCancelled above, so the dismiss
            // is reached from both methods.
            super.onCancelled(bitmap);
            try {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable ignored) {}
        }
    }
    /**
     * The dialog is returned unshown. With cancelable false, as WallpaperTask passes, the back key
     * cannot dismiss it.
     */
    public static Dialog createProgressDialog(Context context, String message, boolean cancelable){
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        return dialog;
    }

}
