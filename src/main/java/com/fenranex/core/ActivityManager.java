/*
 * Tracks the most recently created or resumed activity for the whole process, as a singleton the
 * Android framework feeds once it is registered with the Application. Only onActivityCreated and
 * onActivityResumed write the shared weak reference, and every other callback is empty. So a
 * paused, stopped or destroyed activity stays current until another one is created or resumed, or
 * until it is garbage-collected.
 */
package com.fenranex.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Remembers, weakly, the activity last created or resumed. CloudGameSdk.init registers it.
 */
public class ActivityManager implements Application.ActivityLifecycleCallbacks {
    private static final ActivityManager _instance = new ActivityManager();

    /**
     * Held weakly so this process-long singleton does not keep a finished activity reachable. It
     * stays null until the first create or resume callback.
     */
    private WeakReference<Activity> mCurrentActivity;

    private ActivityManager() {}

    public static ActivityManager getInstance() {
        return _instance;
    }

    /**
     * Null before any activity, or once the last one is collected.
     */
    public Activity getCurrentActivity() {
        return mCurrentActivity != null ? mCurrentActivity.get() : null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {}

    @Override
    public void onActivityResumed(Activity activity) {
        // Also set on resume, so returning to an activity already in the back stack makes it
        // current again, not just a newly created one.
        mCurrentActivity = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {}

    @Override
    public void onActivityStopped(Activity activity) {}

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

    @Override
    public void onActivityDestroyed(Activity activity) {}
}
