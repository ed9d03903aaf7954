/*
 * Builds two-state images for selection controls from code. A square comes from multiSelect true
 * and a circle from false, sized to 20 dp. The checked state gets a filled blue shape and the
 * fallback a transparent shape with a grey ring. The overload taking an activity type passes
 * straight through, and shape is the helper both states share.
 */
package com.quadavan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.quadavan.activitymanager.BKActivityTypes;

/**
 * Check box and radio button images drawn in code: a square box for multiple selection, a circle
 * for single selection, filled when checked.
 */
public final class CheckBoxDrawableFactory {

    private static final int CHECKED_COLOR = Color.parseColor("#1E88E5");
    private static final int BORDER_COLOR = Color.parseColor("#A3A3A3");

    private CheckBoxDrawableFactory() {
    }

    public static StateListDrawable createCheckBoxDrawable(Context context, boolean multiSelect) {
        // Converts 20 dp to pixels: density 2.0 gives 40 px, and the cast truncates, so 1.33 x 20
        // = 26.6 becomes 26.
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, shape(multiSelect, size, CHECKED_COLOR, CHECKED_COLOR));
        // The empty state set matches any state, so it must come after the checked entry, since
        // StateListDrawable uses the first entry that matches.
        drawable.addState(new int[]{}, shape(multiSelect, size, Color.TRANSPARENT, BORDER_COLOR));
        return drawable;
    }

    /**
     * The same images for every activity type.
     */
    public static StateListDrawable createCheckBoxDrawable(Context context, boolean multiSelect, BKActivityTypes activityType) {
        return createCheckBoxDrawable(context, multiSelect);
    }

    private static GradientDrawable shape(boolean square, int size, int fill, int border) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(square ? GradientDrawable.RECTANGLE : GradientDrawable.OVAL);
        shape.setSize(size, size);
        shape.setColor(fill);
        // The stroke is a tenth of the side, at least 1 px: 40 px gives a 4 px border.
        shape.setStroke(Math.max(1, size / 10), border);
        return shape;
    }
}
