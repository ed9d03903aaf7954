package com.quadavan.activity.survey;

/**
 * Survey question types and pager orientations.
 */
public class SurveyTypes {

    /**
     * The ordinal is the server's questionType code, so the order must not change. Code 0 is no
     * question type.
     */
    public enum QuestionType {
        Q_NONE,
        Q_TEXT,
        Q_SINGLE_SELECTION_WITH_FREE_FORM,
        Q_SINGLE_SELECTION_WITHOUT_FREE_FORM,
        Q_RATING,
        Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM,
        Q_MULTIPLE_SELECTION_WITH_FREE_FORM,
        Q_RATING_MULTIPLE,
        Q_EMOJI_RATING,
        Q_MULTIPLE_EMOJI,
        Q_MULTIPLE_SLIDER,
        Q_SLIDER_RATING;

        /**
         * The code is the ordinal, so Q_TEXT is 1 and Q_SLIDER_RATING is 11. Inserting a constant
         * shifts every later code.
         */
        public int getCode() {
            return ordinal();
        }
    }

    public enum ViewOrientation {
        O_HORIZONTAL,
        O_VERTICAL
    }
}
