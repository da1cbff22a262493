/*
 * Logs every public method of a class, inherited ones included, as "name:(Types): ReturnType"
 * lines between start and end markers.
 */
package com.fenranex.core.utils;

import android.util.Log;

import java.lang.reflect.Method;

public class ReflectUtils {
    private static final String TAG = "ReflectUtils";

    public static void printMethods(Class<?> clazz) {
        try {
            Log.i(TAG, "Dump methods in " + clazz.getName() + " start");

            // getMethods gives public methods only, including those from superclasses and
            // interfaces, in no set order.
            Method[] mets = clazz.getMethods();
            for (Method m: mets) {
                Class<?>[] types = m.getParameterTypes();
                StringBuilder sb = new StringBuilder();
                for (Class<?> t: types)
                    sb.append(t.getSimpleName()).append(",");

                String param = sb.toString();
                // Drops the trailing comma, so "int,String," becomes "int,String", while a method
                // with no parameters stays "()".
                if (param.length() > 0) param = param.substring(0, param.length() - 1);
                Log.i(TAG, m.getName() + ":(" + param  + "): " + m.getReturnType().getName());
            }

            Log.i(TAG, "Dump methods in " + clazz.getName() + " end");
        } catch (Exception e) { e.printStackTrace(); }
    }
}
