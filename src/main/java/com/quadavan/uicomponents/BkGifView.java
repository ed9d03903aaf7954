package com.quadavan.uicomponents;

import android.content.Context;
import android.widget.ImageView;

/**
 * An image of an in-app message; Glide plays it when it is a GIF.
 */
public class BkGifView extends ImageView {

    /**
     * Behaves exactly as an ImageView; only the constructor is added.
     */
    public BkGifView(Context context) {
        super(context);
    }
}
