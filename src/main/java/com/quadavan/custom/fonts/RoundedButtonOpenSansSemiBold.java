/*
 * Draws the button's background as a GradientDrawable with corners of 12 dp.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A ButtonOpenSansSemiBold with rounded corners: its background colour fills a rounded shape.
 */
public class RoundedButtonOpenSansSemiBold extends ButtonOpenSansSemiBold {

    private final GradientDrawable shape = new GradientDrawable();

    public RoundedButtonOpenSansSemiBold(Context context) {
        super(context);
        shape.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
        setBackground(shape);
    }

    @Override
    public void setBackgroundColor(int color) {
        shape.setColor(color);
        setBackground(shape);
    }
}
