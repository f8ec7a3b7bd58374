/*
 * Keeps ad counters and install data in one private SharedPreferences file. The file is opened by
 * init, or lazily by whichever method first finds prefs null. It stores the click count, a second
 * masked click count, an organic-install flag (default true), a referrer (default -1) and the last
 * day of month seen. Counters are reset only by checkNewDay, which does so whenever the stored day
 * differs from today's.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;

public class AdPrefs {
    public static String PREFS_NAME = "un_info_data_sdk";
    public static SharedPreferences prefs = null;

    public static int getClickCount(Context cxt) {
        // A null context returns 0 even if prefs is already open.
        if (cxt == null) return 0;

        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt("AdClickNum", 0);
    }

    public static void setClickCount(Context cxt, int num) {
        if (cxt == null) return;

        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("AdClickNum", num);
        // apply writes to disk asynchronously but updates the in-memory values at once, so a
        // following getClickCount sees the new number.
        editor.apply();
    }

    public static boolean isInstalledOrganic(Context cxt) {
        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getBoolean("Installorg", true);
    }

    public static int getReferrer(Context cxt) {
        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        return prefs.getInt("Reffer", -1);
    }

    public static void init(Context ctx) {
        prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Only the day of month is compared. Example: stored 14 and today 15 returns true and resets
     * both counters; a stored -1 (never set) triggers on the first call.
     */
    public static boolean checkNewDay(Context ctx) {
        if (prefs == null) {
            prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        boolean ret = false;
        try {
            Time time = new Time();
            time.setToNow();
            int day = prefs.getInt("SDKDAYVAL", -1);
            int now = time.monthDay;
            if (now != day) {
                AdAnalytics.logAppEvent("settime");
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("SDKDAYVAL", now);
                editor.apply();

                //重置广告点击数
                setClickCount(RegionInfo.getContext(), 0);
                setMaskClickCount(RegionInfo.getContext(), 0);
                ret = true;
            }
        } catch (Throwable e) {
            // Any failure is logged and false is returned, so callers treat it as the same day.
            AdAnalytics.logErrorEvent("sdk_err_20", e.toString());
        }
        return ret;
    }

    public static void setInstalledOrganic(Context cxt, boolean organic) {
        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("Installorg", organic);
        editor.apply();
    }

    public static void setMaskClickCount(Context cxt, int num) {
        if (cxt == null) return;

        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("MAdClickNum", num);
        editor.apply();
    }

    public static void setReferrer(Context cxt, int referrer) {
        if (prefs == null) {
            prefs = cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("Reffer", referrer);
        editor.apply();
    }
}
