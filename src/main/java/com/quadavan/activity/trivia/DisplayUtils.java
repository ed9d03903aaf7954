package com.quadavan.activity.trivia;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels for the given context's display.
 */
public class DisplayUtils {

    public static float dpToPx(int dp, Context context) {
        // For example, 16 dp at density 2.0 gives 32.0 px. The result is not rounded.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
