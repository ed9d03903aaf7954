package com.quadavan.activity.ratings;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides the content out to the left over the first half and back in from the right over the
 * second half; onSlideEnd runs once, at the turn, so the content can be swapped while it is off
 * screen. reverse() makes it slide the other way. The distance is the outgoing view's width.
 */
public abstract class RatingSlideAnimation extends Animation {
    private final View outView;
    private final View inView;
    /**
     * -1 slides out to the left. reverse() flips it to +1, which slides out to the right.
     */
    private int direction = -1;
    /**
     * Never reset, so onSlideEnd fires at most once per instance, even if the animation runs
     * again.
     */
    private boolean slideEnded = false;

    public RatingSlideAnimation(View outView, View inView) {
        this.outView = outView;
        this.inView = inView;
        setDuration(600);
    }

    protected abstract void onSlideEnd();

    public void reverse() {
        direction = -direction;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float dx;
        if (interpolatedTime < 0.5f) {
            // With direction -1 and a 400 px view, t 0.25 gives -200 and t 0.5 gives -400, fully
            // off screen.
            dx = direction * outView.getWidth() * interpolatedTime * 2;
        } else {
            if (!slideEnded) {
                slideEnded = true;
                onSlideEnd();
            }
            // Enters from the opposite side. Just past 0.5 the incoming view sits a full width
            // away, and it reaches 0 at t 1.
            dx = -direction * inView.getWidth() * (1 - interpolatedTime) * 2;
        }
        t.getMatrix().setTranslate(dx, 0);
    }
}
