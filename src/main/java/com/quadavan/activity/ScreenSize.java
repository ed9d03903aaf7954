package com.quadavan.activity;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen width or height less a padding given in dp on both sides; for example 1080 px wide at
 * density 3 with padding 50 gives 1080 - 300 = 780.
 */
public class ScreenSize {

    public static int getDimension(boolean isWidth, int paddingDp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int size = isWidth ? metrics.widthPixels : metrics.heightPixels;
        // The padding is converted once for both sides and truncated: padding 10 at density 2.625
        // gives 52.5, so 52 px is subtracted.
        return size - (int) (2 * paddingDp * metrics.density);
    }
}
