/*
 * Logs at the verbose and error levels under the tag fixed at construction, and offers a static
 * toast helper that switches to the main looper.
 */
package com.fenranex.core.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

/**
 * Writes android.util.Log lines under one tag, and shows toasts from any thread.
 */
public class TjLog {
    private final String mTag;

    public TjLog(String tag) {
        mTag = tag;
    }

    public void v(String msg) {
        Log.v(mTag, msg);
    }

    public void e(String msg) {
        Log.e(mTag, msg);
    }

    public void e(String msg, Throwable e) {
        Log.e(mTag, msg, e);
    }

    /**
     * The toast is posted to the main thread, so callers off it (a scan callback, say) may use it too.
     */
    public static void toast(final Context context, final String msg, final boolean isLong) {
        // Each call creates a new Handler and returns before the toast appears. Under Robolectric,
        // the main looper must be idled before the toast can be read.
        new Handler(Looper.getMainLooper()).post(() ->
                Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
