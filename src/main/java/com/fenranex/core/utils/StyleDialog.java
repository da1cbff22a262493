/*
 * Does all of its window setup in the constructor, before any content is set or the dialog is
 * shown.
 */
package com.fenranex.core.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog with no title and a transparent background. A global one covers the whole screen,
 * full-screen, so it can sit over a game's full-screen activity; otherwise it wraps its content.
 */
public class StyleDialog extends Dialog {
    public StyleDialog(Context context, boolean global) {
        super(context);
        // A window feature has to be requested before content is added, which is why this runs in
        // the constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        // When no window exists, the styling is skipped and the dialog keeps its default look.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            if (global) {
                // Sizing the window to match its parent, together with the full-screen flag, makes
                // a global dialog cover the status bar area as well.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
    }
}
