package com.quadavan.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

public final class ImageFileLoader {

    private ImageFileLoader() {
    }

    /**
     * Decodes an image file, sampled down while it is more than twice the screen's size.
     *
     * @return the bitmap, or null when the file is missing or no image
     */
    public static Bitmap loadBitmap(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads only the size; a missing or non-image file leaves it at -1, so the loop below does
        // not run.
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int sampleSize = 1;
        // Halves while both sides stay at least the screen size: a 4320x7680 image on a 1080x1920
        // screen gets a sample size of 4.
        while (options.outWidth / (sampleSize * 2) >= metrics.widthPixels
                && options.outHeight / (sampleSize * 2) >= metrics.heightPixels) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }
}
