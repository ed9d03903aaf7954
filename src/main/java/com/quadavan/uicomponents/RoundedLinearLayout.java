/*
 * Rounds the layout's corners with a 10 dp outline and clips its children to it.
 */
package com.quadavan.uicomponents;

import android.content.Context;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content is clipped to rounded corners.
 */
public class RoundedLinearLayout extends LinearLayout {

    public RoundedLinearLayout(Context context) {
        super(context);
        // 10 dp in pixels: at density 3 it is 30 px.
        final float radius = 10 * context.getResources().getDisplayMetrics().density;
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The rectangle is built from the view's size each time the outline is asked for.
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        // Without this call the outline would only shape the shadow, not cut the children's
        // drawing.
        setClipToOutline(true);
    }
}
