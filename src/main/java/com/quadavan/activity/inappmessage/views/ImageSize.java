package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Side of the round image that overlaps the top of a layout 4 message: a quarter of the screen's
 * shorter side.
 */
class ImageSize {

    static int getSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels, not dp: a 1080 x 1920 screen gives 270, in either orientation.
        return Math.min(metrics.widthPixels, metrics.heightPixels) / 4;
    }
}
