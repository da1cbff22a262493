/*
 * Shows one shared, non-cancelable loading dialog with a spinning icon. The dialog is
 * reference-counted, so nested showDialog and closeDialog pairs keep a single dialog open until
 * the last close.
 */
package com.fenranex.core.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenranex.core.ActivityManager;
import com.fenranex.core.R;

import java.lang.ref.WeakReference;

public class LoadingDialog extends StyleDialog {
    private final View mRootView;
    /**
     * Held weakly, so this static field alone does not keep the dialog or its activity context
     * alive.
     */
    private static WeakReference<LoadingDialog> _instance;
    /**
     * Counts the showDialog calls that are still open. It is reset to 0 when a dialog is created
     * and again when it is dismissed.
     */
    private static int _counter;

    public LoadingDialog(Context context, boolean global) {
        super(context, global);
        mRootView = LayoutInflater.from(context).inflate(R.layout.layout_loading_view, null);
    }

    @Override
    public void show() {
        super.show();
        setContentView(mRootView);

        ImageView img = mRootView.findViewById(R.id.image_icon);
        // Turns the icon 0 to 360 degrees around its own centre once every 1500 ms, forever. The
        // identity interpolator keeps the speed constant.
        Animation rotateAnim = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnim.setDuration(1500);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setRepeatMode(Animation.RESTART);
        rotateAnim.setInterpolator(t -> t);
        img.startAnimation(rotateAnim);
    }

    public static void showDialog() {
        if (_instance == null) {
            _instance = new WeakReference<>(new LoadingDialog(ActivityManager.getInstance().getCurrentActivity(), true));
            _instance.get().setCancelable(false);
            _instance.get().show();
            _counter = 0;
        }
        _counter += 1;
    }

    public static void closeDialog() {
        // The count drops only while a live dialog exists. After two showDialog calls, the first
        // close leaves 1 and the dialog stays up; the second reaches 0 and dismisses it.
        if (_instance != null && _instance.get() != null && (_counter -= 1) <= 0) {
            _instance.get().dismiss();
            _instance = null;
            _counter = 0;
        }
    }

    public static boolean isDialogVisible() { return _instance != null && _instance.get() != null && _instance.get().isShowing(); }
}
