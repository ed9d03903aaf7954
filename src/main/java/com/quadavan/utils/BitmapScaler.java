/*
 * Resizes a bitmap so it fits inside a maximum width and height with its aspect ratio kept.
 */
package com.quadavan.utils;

import android.graphics.Bitmap;

public final class BitmapScaler {

    public enum ScaleMode {
        /** The whole image inside the box, aspect ratio kept. */
        FIT
    }

    private BitmapScaler() {
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight, ScaleMode mode) {
        // The smaller ratio wins: a 400x200 image in a 100x100 box gives min(0.25, 0.5) = 0.25, so
        // 100x50.
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Each side is held to at least one pixel, as createScaledBitmap refuses a zero size.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
