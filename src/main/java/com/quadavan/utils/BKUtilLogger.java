/*
 * Wraps android.util.Log behind one static switch: error logs always go out, while the info, debug
 * and two developer methods write only after setDebugEnabled(true). Every message passes through
 * String.valueOf, so a null message is logged as the text "null".
 */
package com.quadavan.utils;

import android.util.Log;

/**
 * The SDK's log. Error logs are always written; debug, info and developer logs only after the
 * option bkDebugLogger has switched them on.
 */
public final class BKUtilLogger {

    private static final String DEV_TAG = "bk_dev";

    /**
     * Static and unsynchronised, shared by all callers; it starts false, so everything but errors
     * stays silent until setDebugEnabled runs.
     */
    private static boolean debugEnabled;

    private BKUtilLogger() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void showErrorLog(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void showErrorLog(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    public static void showInfoLog(String tag, String message) {
        if (debugEnabled) {
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void showDebugLog(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void devD(String message) {
        showDebugLog(DEV_TAG, message);
    }

    public static void devV(String message) {
        if (debugEnabled) {
            Log.v(DEV_TAG, String.valueOf(message));
        }
    }
}
