/*
 * Reads the screen orientation from the context's current resource configuration at the time of
 * the call.
 */
package com.quadavan.utils;

import android.content.Context;

public final class DeviceConfigUtil {

    private DeviceConfigUtil() {
    }

    /**
     * @return Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE
     */
    public static int getOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }
}
