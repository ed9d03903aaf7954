package com.quadavan.utils;

import android.animation.ObjectAnimator;
import android.widget.ScrollView;

public final class ScrollAnimator {

    private ScrollAnimator() {
    }

    /**
     * Once the view is laid out, scrolls its content slowly to the given side, so a long text
     * shows its end.
     */
    public static void animate(final ScrollView scrollView, final Position.Side side, final int durationMs) {
        // Posted so it runs after layout, when the child's height and the view's height are known.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // With no child there is nothing to measure or scroll.
                if (scrollView.getChildCount() == 0 || side != Position.Side.BOTTOM) {
                    return;
                }
                // Clamped at zero, so content shorter than the view does not scroll. For example,
                // a child of 900 in a view of 600 scrolls 300.
                int bottom = Math.max(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
                ObjectAnimator.ofInt(scrollView, "scrollY", 0, bottom).setDuration(durationMs).start();
            }
        });
    }
}
