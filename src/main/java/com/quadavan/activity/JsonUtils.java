package com.quadavan.activity;

import org.json.JSONObject;

/**
 * Lenient getters for activity JSON: a missing key or JSON null gives "", 0 or false.
 */
public class JsonUtils {

    protected JsonUtils() {
    }

    public static String getString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give "".
        return json.isNull(key) ? "" : json.optString(key, "");
    }

    /**
     * A number, or a string holding one.
     */
    public static int getInt(JSONObject json, String key) {
        // A fractional value is truncated, so 12.7 or "12.7" gives 12; anything non-numeric gives
        // 0.
        return json.optInt(key, 0);
    }

    public static long getLong(JSONObject json, String key) {
        return json.optLong(key, 0L);
    }

    /**
     * A flag that arrives as a number, a numeric string or a boolean (true = 1).
     */
    public static int getIntValue(JSONObject json, String key) {
        Object value = json.opt(key);
        // Only a real JSON boolean is mapped here; the string "true" falls through to optInt and
        // gives 0.
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        return json.optInt(key, 0);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        // Also accepts the strings "true" and "false" in any case.
        return json.optBoolean(key, false);
    }
}
