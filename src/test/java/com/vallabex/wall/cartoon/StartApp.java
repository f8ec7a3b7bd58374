/*
 * Starts the launcher activity from the package's launch intent and lets 13 seconds of main-looper
 * time pass so the posted launch steps run. It then prints the screen that is up, the activity it
 * has asked to start, and the visible view tree under the content frame with ids and texts. It
 * asserts nothing; the output is for reading.
 */
package com.vallabex.wall.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.vallabex.wall.cartoon.view.LauncherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The app's start in its host (README): LauncherActivity started by the launcher intent under
 * Robolectric, run through the launch delay, then prints the screen that shows and what it holds.
 * Kept out of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.vallabex.wall.cartoon");
        ActivityController<LauncherActivity> controller =
                Robolectric.buildActivity(LauncherActivity.class, launch).setup();
        // 13 seconds goes past the 12 seconds by which AppFlowTest shows the launcher moves on
        // even when ads never get ready.
        ShadowLooper.idleMainLooper(13, TimeUnit.SECONDS);
        Activity activity = controller.get();
        // peek leaves the intent queued, unlike getNextStartedActivity, which removes it.
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        System.out.println("Started by: " + launch);
        System.out.println("Screen: " + activity.getClass().getSimpleName()
                + (next == null ? "" : ", opening " + next.getComponent().getShortClassName()));
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    static void print(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id print no #name, and ids are shown by their resource entry names.
        String id = view.getId() == View.NO_ID ? "" : " #" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Each level of nesting adds two spaces of indent.
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
