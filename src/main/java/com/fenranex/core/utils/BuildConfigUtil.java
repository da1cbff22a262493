/*
 * Reads fields of a given class by name through reflection. The get methods throw when a field is
 * missing or inaccessible, while the opt methods catch any exception and return the caller's
 * default. getAll dumps every declared field. The class passed in must be non-null; isValid
 * reports this, but no other method checks it.
 */
package com.fenranex.core.utils;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.HashMap;

public class BuildConfigUtil {
    private final Class<?> mClass;

    public BuildConfigUtil(Class<?> clazz) {
        mClass = clazz;
    }

    public boolean isValid() {
        return mClass != null;
    }

    public <T> T get(String key) throws IllegalAccessException, NoSuchFieldException, IllegalArgumentException {
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Argument 'field' is an empty string!");
        }
        // mClass is passed as the receiver, which only works for static fields. The cast is
        // unchecked, so a field of another type fails at the caller's assignment; e.g. getInt on a
        // String field throws ClassCastException there.
        return (T) mClass.getDeclaredField(key).get(mClass);
    }

    /**
     * An empty key, an unknown name or an access failure all end up in this catch and yield
     * $default.
     */
    public <T> T opt(String key, T $default) {
        try {
            return get(key);
        } catch (Exception e) {
            return $default;
        }
    }

    public String getString(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public String optString(String key, String $default) {
        return opt(key, $default);
    }

    public Boolean getBoolean(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public boolean optBoolean(String key, boolean $default) {
        return opt(key, $default);
    }

    public int getInt(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public int optInt(String key, int $default) {
        return opt(key, $default);
    }

    public long getLong(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public long optLong(String key, long $default) {
        return opt(key, $default);
    }

    public float getFloat(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public float optFloat(String key, float $default) {
        return opt(key, $default);
    }

    public double getDouble(String key) throws IllegalAccessException, NoSuchFieldException {
        return get(key);
    }

    public double optDouble(String key, double $default) {
        return opt(key, $default);
    }

    /**
     * Get a named 'Class' from BuildConfig.
     * @param key Key to get Class
     * @return Result Class, null if no class name is defined for the key.
     */
    public Class<?> getClass(String key) throws ClassNotFoundException {
        // A missing or empty name gives null; only a non-empty name that cannot be loaded throws
        // ClassNotFoundException.
        String className = optString(key, "");
        return TextUtils.isEmpty(className) ? null : Class.forName(className);
    }

    public Class<?> optClass(String key, Class<?> $default) {
        Class<?> clazz = $default;
        String className = optString(key, "");
        // The default is kept only when no name is defined; a name that fails to load returns
        // null, not $default.
        if (!TextUtils.isEmpty(className)) {
            try {
                clazz = Class.forName(className);
            } catch (ClassNotFoundException e) {
                clazz = null;
            }
        }
        return clazz;
    }

    public HashMap<String, Object> getAll() {
        HashMap<String, Object> result = new HashMap<>();
        Field[] fields = mClass.getDeclaredFields();
        // An IllegalAccessException ends the loop early, returning only the fields collected
        // before it.
        try {
            for (Field field: fields) {
                result.put(field.getName(), field.get(mClass));
            }
        } catch (IllegalAccessException e) {
        }
        return result;
    }
}
