package com.quadavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The SDK's stored settings, in one shared preferences file.
 */
public final class PreferenceHelper {

    /**
     * Every helper reads and writes this one file, so all keys share one namespace.
     */
    private static final String PREFS_NAME = "QuadaVanPreferences";

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // The application context is taken so the helper never holds on to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The preferences object is cached by the application, so a new wrapper per call is cheap.
     */
    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background, but a read right after already sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * @return a copy of the stored set, empty when none is stored
     */
    public Set<String> getStringSet(String key) {
        // Copied because the set getStringSet returns must not be changed.
        return new HashSet<>(preferences.getStringSet(key, Collections.<String>emptySet()));
    }

    public void putStringSet(String key, Set<String> values) {
        // A copy is stored, so later changes to the caller's set are not saved.
        preferences.edit().putStringSet(key, new HashSet<>(values)).apply();
    }
}
