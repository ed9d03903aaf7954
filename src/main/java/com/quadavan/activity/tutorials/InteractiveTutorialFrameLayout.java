package com.quadavan.activity.tutorials;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.widget.FrameLayout;

/**
 * Dims the whole screen except the target rectangle (x, y, width, height in screen pixels), which
 * stays clear so the user sees what to act on.
 */
public class InteractiveTutorialFrameLayout extends FrameLayout {
    private final int targetWidth;
    private final int targetHeight;
    private final int targetX;
    private final int targetY;
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public InteractiveTutorialFrameLayout(Context context, int width, int height, int x, int y) {
        super(context);
        targetWidth = width;
        targetHeight = height;
        targetX = x;
        targetY = y;
        // CLEAR sets the covered pixels to fully transparent, so the target shows through the dim.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR needs this view's own layer. Without one it would erase what lies beneath and draw
        // black there.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        // A FrameLayout skips onDraw by default; without this no dim would appear.
        setWillNotDraw(false);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // An alpha of 180 of 255 is about 70% opaque black.
        canvas.drawColor(Color.argb(180, 0, 0, 0));
        canvas.drawRect(targetX, targetY, targetX + targetWidth, targetY + targetHeight, clearPaint);
    }
}
