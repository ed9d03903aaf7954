package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.List;

/**
 * Five faces from very bad to very good: only the rated face shows its selected image.
 */
public class BKUIEmojiBar extends BKUIAbsRatingBar {

    /**
     * Both lists need an entry for each of the five positions.
     */
    private final List<Bitmap> selected;
    private final List<Bitmap> unselected;

    public BKUIEmojiBar(Context context, List<Bitmap> selected, List<Bitmap> unselected) {
        super(context, selected.get(0));
        this.selected = selected;
        this.unselected = unselected;
    }

    @Override
    protected Bitmap getItemBitmap(int position, int rating) {
        // Rating 0 leaves every face unselected.
        return position == rating - 1 ? selected.get(position) : unselected.get(position);
    }
}
