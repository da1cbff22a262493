/*
 * Collects device details as nested JSON: build properties, telephony state, display metrics,
 * system settings and last known locations. Small wrappers turn a failing call into a fallback
 * value, so each section is gathered separately, and a failure yields partial data instead of an
 * exception. The class also offers a connectivity check. It also looks up device identifiers
 * asynchronously, handing them to a listener once the OAID lookup ends.
 */
package com.fenranex.core.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.github.gzuliyujiang.oaid.IGetter;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    private static final TjLog Logger = new TjLog("DeviceInfo");

    /**
     * Lets the lambdas passed to the wrappers below throw checked exceptions.
     */
    interface IInvokeNoException<T> {
        public T run() throws Exception;
    }

    /**
     * Returns "" after printing the stack trace if the call throws.
     */
    private static String InvokeStringNoException(IInvokeNoException<String> action) {
        try {
            return action.run();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns -1 after printing the stack trace if the call throws.
     */
    private static Integer InvokeIntegerNoException(IInvokeNoException<Integer> action) {
        try {
            return action.run();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Returns an empty object after printing the stack trace if the call throws.
     */
    private static JSONObject InvokeJsonObjectNoException(IInvokeNoException<JSONObject> action) {
        try {
            return action.run();
        } catch (Exception e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    private DeviceInfo() {
    }

    /**
     * Each section is wrapped twice. The inner wrapper turns a failing collector into an empty
     * object, and the outer one swallows a JSONException from put, so one bad section never stops
     * the rest. The returned object is never null.
     */
    public static JSONObject getDeviceInformation(final Context context) {
        JSONObject info = new JSONObject();
        InvokeJsonObjectNoException(() -> info.put("build", InvokeJsonObjectNoException(DeviceInfo::getBuildInfo)));
        InvokeJsonObjectNoException(() -> info.put("telephony", InvokeJsonObjectNoException(() -> getTelephonyInfo(context))));
        InvokeJsonObjectNoException(() -> info.put("display", InvokeJsonObjectNoException(() -> getDisplayInfo(context))));
        InvokeJsonObjectNoException(() -> info.put("settings", InvokeJsonObjectNoException(() -> getSystemSettings(context))));
        InvokeJsonObjectNoException(() -> info.put("location", InvokeJsonObjectNoException(() -> getLocationInfo(context))));
        return info;
    }

    public static JSONObject getBuildInfo() throws JSONException {
        // Each call builds a new reflective accessor; any property that cannot be read becomes "".
        SystemProperties sp = new SystemProperties();
        JSONObject info = new JSONObject();
        info.put("manufacturer", sp.get("ro.product.manufacturer"));
        info.put("brand", sp.get("ro.product.brand"));
        info.put("bootloader", sp.get("ro.bootloader"));
        info.put("model", sp.get("ro.product.model"));
        info.put("device", sp.get("ro.product.device"));
        info.put("display", sp.get("ro.build.display.id"));
        info.put("product", sp.get("ro.product.name"));
        info.put("board", sp.get("ro.product.board"));
        info.put("hardware", sp.get("ro.hardware"));
        info.put("type", sp.get("ro.build.type"));
        info.put("tags", sp.get("ro.build.tags"));
        info.put("abis", sp.get("ro.product.cpu.abilist"));
        JSONObject version = new JSONObject();
        version.put("incremental", Build.VERSION.INCREMENTAL);
        version.put("release", Build.VERSION.RELEASE);
        version.put("sdk_int", Build.VERSION.SDK_INT);
        version.put("codename", Build.VERSION.CODENAME);
        // BASE_OS and SECURITY_PATCH exist only from API 23, so older devices omit those two keys.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            version.put("base_os", Build.VERSION.BASE_OS);
            version.put("security_patch", Build.VERSION.SECURITY_PATCH);
        }
        info.put("version", version);
        return info;
    }

    public static JSONObject getTelephonyInfo(final Context context) throws JSONException {
        JSONObject info = new JSONObject();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return info;
        }
        // The two permission-gated fields are added only when READ_PHONE_STATE is granted. The
        // device ID is read only below API 29, since later versions restrict it for ordinary apps.
        if (PermissionUtils.checkPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                info.put("device_id", InvokeStringNoException(tm::getDeviceId));
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                info.put("data_network_type", InvokeIntegerNoException(tm::getDataNetworkType));
            }
        }
        // These reads are not permission-gated here; a throwing call records "" or -1 instead.
        info.put("network_country_iso", InvokeStringNoException(tm::getNetworkCountryIso));
        info.put("network_type", InvokeIntegerNoException(tm::getNetworkType));
        info.put("sim_state", InvokeIntegerNoException(tm::getSimState));
        info.put("data_state", InvokeIntegerNoException(tm::getDataState));
        // With no active network, getActiveNetworkInfo returns null; the resulting
        // NullPointerException is caught and -1 is recorded.
        info.put("connection_type", InvokeIntegerNoException(() -> {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo().getType();
        }));
        return info;
    }

    public static JSONObject getDisplayInfo(Context context) throws JSONException {
        JSONObject info = new JSONObject();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            Display defaultDisplay = wm.getDefaultDisplay();
            // getRealMetrics exists from API 17 and covers the full physical screen; older devices
            // fall back to getMetrics, which excludes system decorations.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                defaultDisplay.getMetrics(dm);
            } else {
                defaultDisplay.getRealMetrics(dm);
            }
            info.put("width", dm.widthPixels);
            info.put("height", dm.heightPixels);
            info.put("density", dm.density);
            info.put("rotation", defaultDisplay.getRotation());
        }
        return info;
    }

    public static JSONObject getSystemSettings(final Context context) throws JSONException {
        JSONObject info = new JSONObject();
        // A null value from either call leaves its key out, because org.json's put removes the
        // mapping for null.
        info.put("android_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        info.put("user_agent", System.getProperty("http.agent"));
        return info;
    }

    public static JSONObject getLocationInfo(final Context context) throws JSONException {
        JSONObject info = new JSONObject();
        // Each provider is queried separately and carries its own status, so one can succeed while
        // the other reports 0.
        info.put("gps", getLocation(context, LocationManager.GPS_PROVIDER));
        info.put("network", getLocation(context, LocationManager.NETWORK_PROVIDER));
        return info;
    }

    /**
     * Status codes: -1 means neither location permission is granted, -2 means no location manager,
     * and 1 means a fix was found. A status of 0 means no last location or a thrown exception.
     * Coordinates default to 0.0, so both keys are always present.
     */
    private static JSONObject getLocation(final Context context, String locationProvider) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("status", 0);
        info.put("longitude", 0.0);
        info.put("latitude", 0.0);
        if (!PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                && !PermissionUtils.checkPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            info.put("status", -1);
            return info;
        }
        LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            info.put("status", -2);
            return info;
        }
        try {
            Location location = lm.getLastKnownLocation(locationProvider);
            if (location != null) {
                info.put("status", 1);
                info.put("latitude", location.getLatitude());
                info.put("longitude", location.getLongitude());
            }
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Returns true only when an active network exists and reports itself available; a missing
     * manager, no active network or an exception all give false.
     */
    public static boolean isNetworkConnected(final Context context) {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info != null) {
                    return info.isAvailable();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * IMEI, Android ID and Widevine ID are read synchronously first. OAID arrives through the
     * callback, and on its error path oaid stays null. The listener is invoked on completion, on
     * error, or directly if getOAID itself throws.
     */
    public static void getDeviceId(Context context, IDeviceIdListener listener) {
        DeviceIdData data = new DeviceIdData();
        data.imei = DeviceIdentifier.getIMEI(context);
        data.androidId = DeviceIdentifier.getAndroidID(context);
        data.mediaDrmId = DeviceIdentifier.getWidevineID();
        try {
            DeviceID.getOAID(context, new IGetter() {
                @Override
                public void onOAIDGetComplete(String s) {
                    data.oaid = s;
                    listener.onResult(data);
                }

                @Override
                public void onOAIDGetError(Exception e) {
                    Logger.e(e.toString());
                    e.printStackTrace();
                    listener.onResult(data);
                }
            });
        } catch (Exception e) {
            Logger.e("Invoke DeviceID.getOAID failed", e);
            listener.onResult(data);
        }
    }

    public interface IDeviceIdListener {
        public void onResult(DeviceIdData data);
    }

    public static class DeviceIdData {
        public String imei;
        public String androidId;
        public String mediaDrmId;
        public String oaid;

    }

    /**
     * Reaches the hidden android.os.SystemProperties class by reflection. If the lookup fails,
     * mGet stays null and every get returns "".
     */
    @SuppressLint("PrivateApi")
    private static class SystemProperties {
        private Method mGet;

        private SystemProperties() {
            try {
                Class<?> spClass = Class.forName("android.os.SystemProperties");
                mGet = spClass.getMethod("get", String.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private String get(String key) {
            // The target method is static, so invoke gets a null receiver.
            return InvokeStringNoException(() -> (String) mGet.invoke(null, key));
        }
    }
}
