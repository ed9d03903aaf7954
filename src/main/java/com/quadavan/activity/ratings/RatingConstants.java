package com.quadavan.activity.ratings;

/**
 * Rating kinds and the like/dislike choices. RatingType values are the "ratingType" codes of the
 * rating payload; RatingAction values are what a like/dislike rating stores and sends as its
 * rating, so both choices are above 0 and the unselected state is 0.
 */
public class RatingConstants {

    public enum RatingType {
        /**
         * Serialise with getValue, not ordinal(). RATING_STAR has ordinal 0 but code 1.
         */
        RATING_STAR(1), RATING_LIKE_DISLIKE(2), RATING_SLIDER(3), RATING_EMOJI(4);

        private final int value;

        RatingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum RatingAction {
        /**
         * Here ordinal() equals the value. Still use getValue, so that reordering the constants
         * cannot shift stored ratings.
         */
        RATING_UNSELECTED(0), RATING_LIKE(1), RATING_DIS_LIKE(2);

        private final int value;

        RatingAction(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
