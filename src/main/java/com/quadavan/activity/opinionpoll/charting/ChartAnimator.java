/*
 * Each animator writes its phase on every frame and invalidates the chart, so drawing code that
 * reads the phases sees them grow from 0 to 1.
 */
package com.quadavan.activity.opinionpoll.charting;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Grows a chart from nothing to its full size by animating the phases its view draws with.
 */
public class ChartAnimator {

    private final View chart;
    /**
     * Both phases start at 1, so a chart drawn without any call to animate appears at full size.
     */
    private float phaseX = 1f;
    private float phaseY = 1f;

    public ChartAnimator(View chart) {
        this.chart = chart;
    }

    public float getPhaseX() {
        return phaseX;
    }

    public float getPhaseY() {
        return phaseY;
    }

    /**
     * Animates the vertical phase only.
     */
    public void animate(int durationMillis) {
        phaseY = 0f;
        start(durationMillis, false);
    }

    /**
     * Both animators start at once and run in parallel with their own durations; for example, 500
     * and 1000 ms finish X halfway through Y.
     */
    public void animate(int durationMillisX, int durationMillisY) {
        phaseX = 0f;
        phaseY = 0f;
        start(durationMillisX, true);
        start(durationMillisY, false);
    }

    private void start(int durationMillis, final boolean horizontal) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (horizontal) {
                    phaseX = (Float) animation.getAnimatedValue();
                } else {
                    phaseY = (Float) animation.getAnimatedValue();
                }
                chart.invalidate();
            }
        });
        animator.start();
    }
}
