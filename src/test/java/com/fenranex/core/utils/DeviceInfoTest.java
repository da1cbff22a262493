/*
 * Checks DeviceInfo and InputDeviceUtils against Robolectric shadows that set secure settings,
 * telephony, location, connectivity and permission grants. Each test changes shadow state part-way
 * through and reads again, so the order of steps matters. For example, a permission granted midway
 * changes every later read in that test.
 */
package com.fenranex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Device information, network state, identifiers and input devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private DeviceInfo.DeviceIdData deviceId() {
        DeviceInfo.DeviceIdData[] got = new DeviceInfo.DeviceIdData[1];
        // Returns got[0] straight away, which only works because getDeviceId calls the listener
        // before it returns. A later call would leave null here.
        DeviceInfo.getDeviceId(app, data -> got[0] = data);
        return got[0];
    }

    @Test
    public void getDeviceIdReadsTheIdentifiers() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        Settings.Secure.putString(app.getContentResolver(), "oaid", "oaid-42");
        // The IMEI is set on the shadow, but READ_PHONE_STATE is not granted yet, so the first
        // read gives "" rather than the number.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei("490154203237518");

        DeviceInfo.DeviceIdData data = deviceId();
        assertEquals("", data.imei);
        assertEquals("a1b2c3", data.androidId);
        assertEquals("oaid-42", data.oaid);

        // Once the permission is granted, the same shadow value is returned as the imei.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("490154203237518", deviceId().imei);

        // Without OAID the listener still gets the other ids.
        Settings.Secure.putString(app.getContentResolver(), "oaid", null);
        data = deviceId();
        assertNull(data.oaid);
        assertEquals("a1b2c3", data.androidId);
    }

    @Test
    public void getDeviceInformationHoldsEverySection() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        JSONObject info = DeviceInfo.getDeviceInformation(app);
        assertEquals(35, info.getJSONObject("build").getJSONObject("version").getInt("sdk_int"));
        assertTrue(info.getJSONObject("telephony").has("sim_state"));
        assertTrue(info.getJSONObject("display").getInt("width") > 0);
        assertEquals("a1b2c3", info.getJSONObject("settings").getString("android_id"));
        // GPS status is -1 here, before either a last known fix or a location permission exists.
        assertEquals(-1, info.getJSONObject("location").getJSONObject("gps").getInt("status"));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.23);
        fix.setLongitude(121.47);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // Both a last known GPS fix and fine location permission are in place before the re-read.
        // Then the gps section has status 1 and the coordinates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        JSONObject location = DeviceInfo.getDeviceInformation(app).getJSONObject("location");
        assertEquals(1, location.getJSONObject("gps").getInt("status"));
        assertEquals(31.23, location.getJSONObject("gps").getDouble("latitude"), 1e-9);
        assertEquals(121.47, location.getJSONObject("gps").getDouble("longitude"), 1e-9);
        // The network provider has the permission but no fix, so it reports 0, which is distinct
        // from the earlier -1.
        assertEquals(0, location.getJSONObject("network").getInt("status"));
    }

    @Test
    public void isNetworkConnectedFollowsTheActiveNetwork() {
        assertTrue(DeviceInfo.isNetworkConnected(app));
        // The default shadow has a connected active network. Removing it makes the check return
        // false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(DeviceInfo.isNetworkConnected(app));
    }

    @Test
    public void inputDeviceToJson() throws Exception {
        InputDevice pad = new InputDevice.Builder()
                .setId(5)
                .setDescriptor("pad-1")
                .setExternal(true)
                .setKeyboardType(InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC)
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0.01f, 0f)
                .build();
        JSONObject json = InputDeviceUtils.toJson(pad);
        // The numeric id is written as a string.
        assertEquals("5", json.getString("id"));
        assertEquals("pad-1", json.getString("descriptor"));
        assertEquals("external", json.getString("location"));
        assertEquals("non-alphabetic", json.getString("keyboard"));
        // The order is joystick then gamepad, following the order of getSource's checks rather
        // than the order of the bits.
        assertEquals("[\"joystick\",\"gamepad\"]", json.getJSONArray("sources").toString());
        JSONObject axis = json.getJSONArray("axes").getJSONObject(0);
        assertEquals("AXIS_X", axis.getString("name"));
        assertEquals(-1.0, axis.getDouble("min"), 0);

        // A source matches only with its whole mask: gamepad and keyboard share the button class bit.
        assertFalse(InputDeviceUtils.hasSource(InputDevice.SOURCE_GAMEPAD, InputDevice.SOURCE_KEYBOARD));
        // A source mask of 0 yields an empty array, not null.
        assertEquals(new JSONArray().toString(), InputDeviceUtils.getSource(0).toString());
    }
}
