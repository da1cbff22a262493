/*
 * Stand-in for the OAID library, which no registry reachable here serves; not the real library. It lets
 * com.fenranex.core build and be tested, and is kept out of its jar: an app brings the real library.
 */
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class DeviceID {
    private DeviceID() {}

    /**
     * The phone vendor's identifier service is a device: here it is played by the Settings.Secure value "oaid".
     */
    public static void getOAID(Context context, IGetter getter) {
        String oaid = Settings.Secure.getString(context.getContentResolver(), "oaid");
        if (TextUtils.isEmpty(oaid)) {
            getter.onOAIDGetError(new UnsupportedOperationException("OAID is not supported on this device"));
        } else {
            getter.onOAIDGetComplete(oaid);
        }
    }
}
