package com.quadavan.core.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * @return the object, or null when the text is null or not a JSON object
     */
    public static JSONObject toJsonObject(String json) {
        if (json == null) {
            return null;
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            // Malformed text and a JSON array both give null rather than an exception.
            return null;
        }
    }

    public static JSONObject parseObject(byte[] data) {
        // Bytes are read as UTF-8; null data gives null.
        return data == null ? null : toJsonObject(new String(data, StandardCharsets.UTF_8));
    }
}
