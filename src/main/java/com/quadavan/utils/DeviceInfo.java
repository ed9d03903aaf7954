/*
 * Supplies the platform name, the OS release string from android.os.Build, and the manufacturer
 * and model joined by a space.
 */
package com.quadavan.utils;

import android.os.Build;

/**
 * The platform block sent with activity responses.
 */
public final class DeviceInfo {

    public static final String PLATFORM = "Android";

    private DeviceInfo() {
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
