package com.quadavan.utils;

import com.quadavan.BKPayloadException;
import com.quadavan.BKProperties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Event names and payloads: checks them and turns maps into JSON and back.
 */
public final class JsonUtils {

    /** A letter or underscore first, then letters, digits and underscores. */
    private static final Pattern EVENT_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    private JsonUtils() {
    }

    public static boolean isValidEventName(String eventName) {
        // Accepts "cart_add" and "_x1"; rejects "1st", "add-item" and the empty string.
        if (eventName == null || !EVENT_NAME.matcher(eventName).matches()) {
            BKUtilLogger.showErrorLog("bk", "Invalid event name: " + eventName
                    + ". Use letters, digits and underscores, not starting with a digit.");
            return false;
        }
        return true;
    }

    /**
     * Builds the stored form of an event's data.
     *
     * @param eventData the data; null counts as empty
     * @param eventType the event's type; may be null
     * @return {payload JSON text, location "latitude,longitude" (location events only, else null)}
     * @throws BKPayloadException when a key is empty or a value cannot be put in JSON
     */
    public static Object[] buildEventData(HashMap<String, Object> eventData, BKProperties.BKEventType eventType)
            throws BKPayloadException {
        JSONObject payload = new JSONObject();
        if (eventData != null) {
            mapToJson(eventData, payload);
            // mapToJson drops bad entries, so a short count means something was refused, including
            // anything nested.
            if (payload.length() != eventData.size()) {
                throw new BKPayloadException("Event data holds an empty key or a value of an unsupported type");
            }
        }
        String location = null;
        if (eventType == BKProperties.BKEventType.BK_EVENT_LOCATION) {
            // opt gives null for a missing key, which fails the Number check as well.
            if (!(payload.opt("latitude") instanceof Number) || !(payload.opt("longitude") instanceof Number)) {
                throw new BKPayloadException("Location event data needs numeric latitude and longitude");
            }
            // Latitude 12.5 and longitude 77.25 give "12.5,77.25".
            location = payload.opt("latitude") + "," + payload.opt("longitude");
        }
        return new Object[]{payload.toString(), location};
    }

    /**
     * Puts each entry of the map into the object. Nested maps, lists and arrays become JSON
     * objects and arrays; entries with an empty key or a value of another type are left out.
     */
    public static void mapToJson(Map<String, Object> map, JSONObject json) {
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = toJsonValue(entry.getValue());
            // A null value and any unsupported type both map to null here.
            if (entry.getKey() == null || entry.getKey().isEmpty() || value == null) {
                continue;
            }
            try {
                json.put(entry.getKey(), value);
            } catch (JSONException e) {
                // NaN and infinite numbers are refused by JSONObject
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object toJsonValue(Object value) {
        if (value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            mapToJson((Map<String, Object>) value, object);
            // One dropped entry refuses the whole map, so its parent also comes up short.
            return object.length() == ((Map<?, ?>) value).size() ? object : null;
        }
        // Object arrays and primitive arrays alike; Array.get boxes each int or double.
        if (value instanceof Collection || (value != null && value.getClass().isArray())) {
            List<Object> items = new ArrayList<>();
            if (value instanceof Collection) {
                items.addAll((Collection<?>) value);
            } else {
                for (int i = 0; i < Array.getLength(value); i++) {
                    items.add(Array.get(value, i));
                }
            }
            JSONArray array = new JSONArray();
            for (Object item : items) {
                Object jsonItem = toJsonValue(item);
                if (jsonItem == null) {
                    // One null or unsupported item refuses the whole array.
                    return null;
                }
                array.put(jsonItem);
            }
            return array;
        }
        return null;
    }

    /**
     * @return a HashMap of the object's keys; nested objects become HashMaps, arrays ArrayLists and
     * JSON null becomes null
     */
    public static Map<String, Object> toMap(JSONObject json) {
        HashMap<String, Object> map = new HashMap<>();
        // HashMap order is arbitrary, so the JSON key order is not kept.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, fromJsonValue(json.opt(key)));
        }
        return map;
    }

    private static Object fromJsonValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJsonValue(array.opt(i)));
            }
            return list;
        }
        // JSON null turns into Java null; strings, numbers and booleans pass unchanged.
        return value == JSONObject.NULL ? null : value;
    }
}
