/*
 * Reports a permission request's outcome: whether it was granted, plus a separate forceCancel
 * flag.
 */
package com.fenranex.core.utils;

public interface IRequestPermissionCallback {
    void onResult(boolean granted, boolean forceCancel);
}
