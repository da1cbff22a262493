/*
 * Checks a permission against this process's own pid and uid, turning the grant constant into a
 * plain boolean.
 */
package com.fenranex.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

public class PermissionUtils {
    /**
     * True when this process holds the permission.
     */
    public static boolean checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
