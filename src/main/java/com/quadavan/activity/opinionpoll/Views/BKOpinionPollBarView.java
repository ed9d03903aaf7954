/*
 * Draws a vertical bar chart on a canvas. setDataToBarView stores parallel arrays of values,
 * labels and colours and requests a redraw. onDraw scales each bar to the largest value and to the
 * animator's Y phase, so the bars grow as the animation runs.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.quadavan.activity.opinionpoll.charting.ChartAnimator;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activitymanager.BKActivityTypes;

/**
 * Vertical bar chart: one bar per value, as tall as its share of the largest value, with its label
 * below it.
 */
public class BKOpinionPollBarView extends View {

    public final ChartAnimator animator = new ChartAnimator(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float labelSize = ChartMath.dpToPx(14);
    private int[] values = new int[0];
    private String[] labels = new String[0];
    private int[] colors = new int[0];
    private boolean labelsVisible;

    public BKOpinionPollBarView(Context context, BKActivityTypes activityType) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(labelSize);
    }

    public void setLabelsVisibility(boolean visible) {
        labelsVisible = visible;
    }

    public void setDataToBarView(int[] values, String[] labels, int[] colors) {
        this.values = values;
        this.labels = labels;
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Asks for half the width as the height. resolveSize keeps that within an AT_MOST limit
        // and replaces it with an EXACTLY size.
        setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (values.length == 0) {
            return;
        }
        int max = 0;
        for (int value : values) {
            max = Math.max(max, value);
        }
        // Reserves 1.6 label heights below the bars for the labels. When labels are hidden, the
        // bars use the full height.
        float labelHeight = labelsVisible ? labelSize * 1.6f : 0;
        float chartHeight = getHeight() - labelHeight;
        // Each value gets an equal slot, and its bar fills the middle half of it. For example, 400
        // px and 4 values give 100 px slots, with the first bar running from 25 to 75 px.
        float slot = (float) getWidth() / values.length;
        for (int i = 0; i < values.length; i++) {
            // When every value is 0, max stays 0 and all bars get zero height instead of dividing
            // by zero.
            float barHeight = max == 0 ? 0 : chartHeight * values[i] / max * animator.getPhaseY();
            float left = slot * i + slot / 4;
            paint.setColor(colors[i % colors.length]);
            canvas.drawRect(left, chartHeight - barHeight, left + slot / 2, chartHeight, paint);
            if (labelsVisible && i < labels.length) {
                paint.setColor(Color.DKGRAY);
                // Labels are centred in their slot and placed just above the bottom edge.
                canvas.drawText(labels[i], slot * i + slot / 2, getHeight() - labelSize * 0.4f, paint);
            }
        }
    }
}
