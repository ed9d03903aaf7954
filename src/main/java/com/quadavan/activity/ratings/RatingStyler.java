package com.quadavan.activity.ratings;

import android.content.Context;

import com.quadavan.activity.ratings.views.BKRatingActivityLayout;

/**
 * Sizes the rating steps from the dialog height: the redirection text area takes 60% of it and
 * the feedback comment box 30%. For example, a 700 px dialog gives 420 and 210.
 */
public class RatingStyler {
    private final Context context;
    private int layoutHeight;
    private int editTextHeight;

    public RatingStyler(Context context) {
        this.context = context;
        // Computed once here; call applyStyle again after a rotation to pick up the new size.
        applyStyle();
    }

    /**
     * Recomputes the heights from the current display and orientation.
     */
    public void applyStyle() {
        int dialogHeight = BKRatingActivityLayout.getDialogSize(false, context);
        // The casts truncate: a 701 px dialog gives 420 (from 420.6) and 210 (from 210.3).
        layoutHeight = (int) (dialogHeight * 0.6);
        editTextHeight = (int) (dialogHeight * 0.3);
    }

    public int getLayoutHeight() {
        return layoutHeight;
    }

    public int getEditTextHeight() {
        return editTextHeight;
    }
}
