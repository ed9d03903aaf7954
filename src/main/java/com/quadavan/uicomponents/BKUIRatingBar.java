/*
 * Draws the first N positions selected for a rating of N; the selected bitmap also fixes the item
 * size.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Five stars: the rated number of them show the selected image.
 */
public class BKUIRatingBar extends BKUIAbsRatingBar {

    private final Bitmap selected;
    private final Bitmap unselected;

    public BKUIRatingBar(Context context, Bitmap selected, Bitmap unselected) {
        super(context, selected);
        this.selected = selected;
        this.unselected = unselected;
    }

    @Override
    protected Bitmap getItemBitmap(int position, int rating) {
        // With a rating of 3, positions 0, 1 and 2 are selected and 3 and 4 are not.
        return position < rating ? selected : unselected;
    }
}
