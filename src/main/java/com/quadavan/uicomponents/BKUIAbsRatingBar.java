/*
 * Lays out five equal slots with a gap between them and measures the bar to fit. Each slot is
 * drawn from getItemBitmap, and a touch is turned into a whole rating. The rating is kept as a
 * float but truncated to an int for drawing and comparing. Setting it from code redraws without
 * telling the listener.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of five images the user taps to rate from 1 to 5. Subclasses choose the image each
 * position shows for the current rating; all are drawn at the size of the first one.
 */
public abstract class BKUIAbsRatingBar extends View {

    protected static final int COUNT = 5;

    public interface OnRatingChangeListener {
        void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final int itemWidth;
    private final int itemHeight;
    private final int gap;
    private final Rect itemRect = new Rect();
    private float rating;
    private OnRatingChangeListener listener;

    protected BKUIAbsRatingBar(Context context, Bitmap sizeBitmap) {
        super(context);
        itemWidth = sizeBitmap.getWidth();
        itemHeight = sizeBitmap.getHeight();
        // The gap is 8 dp in pixels: at density 2 it is 16 px.
        gap = (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @param position 0 to 4
     * @param rating   0 (none) to 5
     */
    protected abstract Bitmap getItemBitmap(int position, int rating);

    public void setRating(float rating) {
        this.rating = rating;
        invalidate();
    }

    public void setOnRatingBarChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Natural width is five items plus four gaps; 48 px items and a 16 px gap give 5*48 + 4*16
        // = 304. resolveSize lets the parent's spec limit it.
        setMeasuredDimension(resolveSize(COUNT * itemWidth + (COUNT - 1) * gap, widthMeasureSpec),
                resolveSize(itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < COUNT; i++) {
            int left = i * (itemWidth + gap);
            itemRect.set(left, 0, left + itemWidth, itemHeight);
            // A null source rect scales the whole bitmap into the slot. A rating of 3.7 draws as
            // 3.
            canvas.drawBitmap(getItemBitmap(i, (int) rating), null, itemRect, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The slot pitch is the item width plus the gap. With a 64 px pitch, x = 100 gives slot 1,
        // so rating 2. A touch in a gap counts for the slot on its left, and the clamp keeps
        // touches past either end on slot 0 or 4.
        int position = Math.max(0, Math.min(COUNT - 1, (int) (event.getX() / (itemWidth + gap))));
        // Every touch event is handled, but the listener is called only when the slot changes, so
        // a drag reports each new rating once.
        if (position + 1 != (int) rating) {
            setRating(position + 1);
            if (listener != null) {
                listener.onRatingChanged(this, rating, true);
            }
        }
        // Returning true claims the whole gesture, so later move events keep arriving.
        return true;
    }
}
