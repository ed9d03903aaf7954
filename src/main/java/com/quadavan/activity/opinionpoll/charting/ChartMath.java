package com.quadavan.activity.opinionpoll.charting;

import android.content.res.Resources;

import java.util.Random;

/**
 * Small numeric helpers for the charts.
 */
public class ChartMath {

    private static final Random random = new Random();

    /**
     * An empty array gives 0.
     */
    public static int sum(int[] values) {
        int total = 0;
        for (int value : values) {
            total += value;
        }
        return total;
    }

    /**
     * @return value as a whole percentage of total, rounded; 0 when total is 0
     */
    public static int getPercentage(int value, int total) {
        if (total == 0) {
            return 0;
        }
        // For example, 1 of 3 gives 33 and 2 of 3 gives 67. Three equal shares of 3 give 33 each,
        // 99 in total.
        return Math.round(value * 100f / total);
    }

    /**
     * @return a random int from min up to, not including, max
     */
    public static int randomInt(int min, int max) {
        // max must be greater than min, or Random.nextInt throws.
        return min + random.nextInt(max - min);
    }

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
