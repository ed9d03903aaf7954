/*
 * Picks a size from the screen density: 25 for high, 20 for medium or 120 dpi, and 30 for any
 * other density, such as 320 dpi.
 */
package com.quadavan.activity.opinionpoll;

import android.content.Context;
import android.util.DisplayMetrics;

public class PollSizeCalculator {

    public static int getDensityBasedSize(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_HIGH: //240
                return 25;
            case DisplayMetrics.DENSITY_MEDIUM: // 160
            case 120:
                return 20;
        }
        return 30;

    }

}
