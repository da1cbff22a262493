/*
 * Reads values from nested JSONObjects by a dot-separated path. readString adds a type check and a
 * default value.
 */
package com.fenranex.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Json {
    public static Object read(JSONObject obj, String expr) throws JSONException {
        Object root = obj;
        // For example "user.name" takes obj.get("user") and then .get("name"), and a missing key
        // throws JSONException from get.
        String[] path = expr.split("\\."); // split string using '.'
        for (String node : path) {
            if (root instanceof JSONObject)
                root = ((JSONObject) root).get(node);
            else {
                // Reaching a non-object step, such as an array or a string, makes the whole lookup
                // give null.
                root = null;
                break; // break loop if current node is not an object
            }
        }
        return root;
    }

    public static String readString(JSONObject obj, String expr, String def) {
        try {
            Object node = read(obj, expr);
            if (node instanceof String) return (String) node;
        } catch (JSONException ignored) {
        }
        // A missing key, a non-object step and a non-string value all fall back to def.
        return def;
    }
}
