package com.quadavan.activity.ratings;

/**
 * Told when the user submits a rating.
 */
public interface RatingListener {
    /**
     * Carries no value; the chosen rating is not passed through it.
     */
    void onRatingAction();
}
