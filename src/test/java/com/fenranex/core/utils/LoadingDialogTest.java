/*
 * Checks that LoadingDialog counts nested show and close calls and appears over the activity that
 * ActivityManager tracks. init registers that tracker, so the activity built afterwards becomes
 * current. The dialog is shown without any activity argument, over that activity.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;

import com.fenranex.core.CloudGameSdk;
import com.fenranex.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** One shared loading dialog over the current activity. */
@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    /**
     * An empty class, so every BuildConfig read falls back to its default and remote service stays
     * off.
     */
    public static class TestConfig {
    }

    @Test
    public void nestedShowsNeedAsManyCloses() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        CloudGameSdk.init(RuntimeEnvironment.getApplication(), TestConfig.class);
        // init installs its crash handler as the JVM-wide default. Restoring the previous one
        // keeps that from reaching other tests in the same process.
        Thread.setDefaultUncaughtExceptionHandler(original);
        // setup runs the activity through create and resume, and both callbacks make it the
        // current activity.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoadingDialog.showDialog();
        LoadingDialog.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        // The second show reuses the dialog already showing, so only one dialog was ever shown.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        ImageView icon = dialog.findViewById(R.id.image_icon);
        assertSame(activity, ViewHelper.getActivityFromView(icon));
        assertTrue(LoadingDialog.isDialogVisible());

        // Two shows need two closes. The first close only counts down, and the dialog stays
        // visible until the second.
        LoadingDialog.closeDialog();
        assertTrue(dialog.isShowing());
        LoadingDialog.closeDialog();
        assertFalse(dialog.isShowing());
        assertFalse(LoadingDialog.isDialogVisible());
    }
}
