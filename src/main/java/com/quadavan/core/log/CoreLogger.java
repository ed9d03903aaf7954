/*
 * Sends core log messages through BKUtilLogger under the fixed tag QuadaVanCore, and each method
 * picks the info, debug or error level.
 */
package com.quadavan.core.log;

import com.quadavan.utils.BKUtilLogger;

/**
 * Logging of the core parts (auth, push), written through BKUtilLogger under one tag.
 */
public final class CoreLogger {

    private static final String TAG = "QuadaVanCore";

    private CoreLogger() {
    }

    public static void log(String message) {
        BKUtilLogger.showInfoLog(TAG, message);
    }

    public static void debug(String message) {
        BKUtilLogger.showDebugLog(TAG, message);
    }

    /**
     * Same as debug: both names write at debug level.
     */
    public static void logDebug(String message) {
        debug(message);
    }

    /**
     * Warnings have no level of their own here and go out at info level.
     */
    public static void logWarning(String message) {
        BKUtilLogger.showInfoLog(TAG, message);
    }

    public static void error(String message) {
        BKUtilLogger.showErrorLog(TAG, message);
    }

    public static void logException(String message, Throwable throwable) {
        BKUtilLogger.showErrorLog(TAG, message, throwable);
    }
}
