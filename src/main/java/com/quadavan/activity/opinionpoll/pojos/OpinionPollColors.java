package com.quadavan.activity.opinionpoll.pojos;

/**
 * Chart colours used when the UI preferences supply fewer than four.
 */
public class OpinionPollColors {

    /**
     * ARGB values, each with alpha FF, so every colour is fully opaque.
     */
    public static int[] colors = {0xFF50C7FF, 0xFFFF8A50, 0xFF7ED957, 0xFFB388FF, 0xFFFFD54F, 0xFFF06292};
}
