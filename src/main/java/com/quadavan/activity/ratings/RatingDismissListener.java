package com.quadavan.activity.ratings;

/**
 * Told when the feedback step is closed with its submit button.
 */
public interface RatingDismissListener {
    /**
     * Takes no arguments; nothing entered is passed through it.
     */
    void onDismiss();
}
