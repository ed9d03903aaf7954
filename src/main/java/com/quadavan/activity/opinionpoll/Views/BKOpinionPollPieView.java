/*
 * Draws a pie chart on a canvas. setData stores the values, labels, colours and an optional centre
 * text, and requests a redraw. onDraw sweeps one slice per value clockwise from the top. The
 * animator's Y phase grows the radius and its X phase grows each slice's sweep.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.quadavan.activity.opinionpoll.charting.ChartAnimator;
import com.quadavan.activity.opinionpoll.charting.ChartMath;

/**
 * Pie chart: one slice per value in proportion to the total, with an optional label in each slice
 * and an optional text in a hole at the centre.
 */
public class BKOpinionPollPieView extends View {

    public final ChartAnimator animator = new ChartAnimator(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int[] values = new int[0];
    private String[] labels = new String[0];
    private int[] colors = new int[0];
    private String centerText;
    private boolean labelsVisible;

    public BKOpinionPollPieView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(ChartMath.dpToPx(14));
    }

    public void setLabelsVisibility(boolean visible) {
        labelsVisible = visible;
    }

    public void setData(int[] values, String[] labels, int[] colors, String centerText) {
        this.values = values;
        this.labels = labels;
        this.colors = colors;
        this.centerText = centerText;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified height takes the width. Any other height is capped at the width, so the
        // view is never taller than it is wide.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : Math.min(width, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int total = ChartMath.sum(values);
        float radius = Math.min(getWidth(), getHeight()) / 2f * animator.getPhaseY();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is 12 o'clock, since drawArc measures angles clockwise from 3 o'clock.
        float start = -90;
        // A total of zero, as with empty values, draws no slices and avoids dividing by zero.
        for (int i = 0; i < values.length && total > 0; i++) {
            // Each slice takes its share of 360 degrees. For example, values 1 and 3 give 90 and
            // 270 degrees at full X phase.
            float sweep = 360f * values[i] / total * animator.getPhaseX();
            paint.setColor(colors[i % colors.length]);
            canvas.drawArc(bounds, start, sweep, true, paint);
            if (labelsVisible && i < labels.length && values[i] > 0) {
                double middle = Math.toRadians(start + sweep / 2);
                paint.setColor(Color.WHITE);
                // A label sits on its slice's middle angle at 65% of the radius. Slices with a
                // value of 0 get no label.
                canvas.drawText(labels[i], cx + (float) Math.cos(middle) * radius * 0.65f,
                        cy + (float) Math.sin(middle) * radius * 0.65f, paint);
            }
            start += sweep;
        }
        // The centre text sits on a white disc of half the radius. Adding a third of the text size
        // to cy roughly centres the text vertically.
        if (centerText != null) {
            paint.setColor(Color.WHITE);
            canvas.drawCircle(cx, cy, radius / 2, paint);
            paint.setColor(Color.DKGRAY);
            canvas.drawText(centerText, cx, cy + paint.getTextSize() / 3, paint);
        }
    }
}
