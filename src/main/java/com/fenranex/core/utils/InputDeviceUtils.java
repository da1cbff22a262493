/*
 * Turns an Android InputDevice into a JSONObject describing it. toJson collects the id,
 * descriptor, location, keyboard type, vibrator and microphone flags, then hands the device's
 * source bitmask to getSource and its axes to getMotionRanges. getMotionRange describes one axis
 * and reuses getSource for that axis's own mask. hasSource is the shared bit test behind every
 * source name. If put throws, the error is printed and the partly filled object is still returned.
 */
package com.fenranex.core.utils;

import android.os.Build;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputDeviceUtils {
    public static JSONObject toJson(InputDevice device) {
        JSONObject json = new JSONObject();
        try {
            // The id is stored as a string, not a number, by joining it to an empty string.
            json.put("id", "" + device.getId());
            json.put("descriptor", device.getDescriptor());

            // isExternal exists only from API 29, so on older devices the "location" key is left
            // out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
                json.put("location", device.isExternal() ? "external" : "built-in");

            // A keyboard type other than the three handled constants leaves an empty string in the
            // output.
            String keyboardType = "";
            switch (device.getKeyboardType()) {
                case InputDevice.KEYBOARD_TYPE_NONE:
                    keyboardType = "none";
                    break;
                case InputDevice.KEYBOARD_TYPE_ALPHABETIC:
                    keyboardType = "alphabetic";
                    break;
                case InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC:
                    keyboardType = "non-alphabetic";
                    break;
            }

            json.put("keyboard", keyboardType);
            json.put("vibrator", device.getVibrator() != null);

            // hasMicrophone needs API 23, so below that the "mic" key is absent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                json.put("mic", device.hasMicrophone());

            json.put("sources", getSource(device.getSources()));
            json.put("axes", getMotionRanges(device));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Names are added in this fixed order whatever the bit order is, and a mask of zero gives an
     * empty array.
     */
    public static JSONArray getSource(int sources) {
        JSONArray json = new JSONArray();

        if (hasSource(sources, InputDevice.SOURCE_KEYBOARD))
            json.put("keyboard");

        if (hasSource(sources, InputDevice.SOURCE_DPAD))
            json.put("dpad");

        if (hasSource(sources, InputDevice.SOURCE_TOUCHSCREEN))
            json.put("touchscreen");

        if (hasSource(sources, InputDevice.SOURCE_MOUSE))
            json.put("mouse");

        if (hasSource(sources, InputDevice.SOURCE_STYLUS))
            json.put("stylus");

        if (hasSource(sources, InputDevice.SOURCE_TRACKBALL))
            json.put("trackball");

        if (hasSource(sources, InputDevice.SOURCE_MOUSE_RELATIVE))
            json.put("mouse_relative");

        if (hasSource(sources, InputDevice.SOURCE_TOUCHPAD))
            json.put("touchpad");

        if (hasSource(sources, InputDevice.SOURCE_JOYSTICK))
            json.put("joystick");

        if (hasSource(sources, InputDevice.SOURCE_GAMEPAD))
            json.put("gamepad");

        return json;
    }

    public static JSONArray getMotionRanges(InputDevice device) {
        JSONArray json = new JSONArray();

        List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        // A null list of ranges gives an empty array instead of failing.
        if (ranges != null) {
            for (InputDevice.MotionRange range: ranges) {
                json.put(getMotionRange(range));
            }
        }

        return json;
    }

    public static JSONObject getMotionRange(InputDevice.MotionRange motionRange) {
        JSONObject json = new JSONObject();
        try {
            // axisToString gives the MotionEvent axis name, e.g. "AXIS_X" for axis 0.
            json.put("name", MotionEvent.axisToString(motionRange.getAxis()));
            json.put("sources", getSource(motionRange.getSource()));
            json.put("min", motionRange.getMin());
            json.put("max", motionRange.getMax());

            json.put("flat", motionRange.getFlat());
            json.put("fuzz", motionRange.getFuzz());
            json.put("resolution", motionRange.getResolution());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * All bits of expect must be set, not just some of them. Source constants share class bits:
     * SOURCE_KEYBOARD is 0x101 and SOURCE_GAMEPAD is 0x401, so for a keyboard-only mask 0x101 &
     * 0x401 = 0x001, which is not 0x401, and "gamepad" is not reported.
     */
    public static boolean hasSource(int sources, int expect) {
        return (sources & expect) == expect;
    }
}
