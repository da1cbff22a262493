/*
 * Callbacks for each activity lifecycle stage, from creation to destruction; each receives the
 * activity involved, and the create and save-state stages also receive its Bundle.
 */
package com.fenranex.core.utils;

import android.app.Activity;
import android.os.Bundle;

public interface IActivityLifecycleCallbacks {

    void onCreated(Activity activity, Bundle savedInstanceState);

    void onStarted(Activity activity);

    void onResumed(Activity activity);

    void onPaused(Activity activity);

    void onStopped(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onDestroyed(Activity activity);
}
