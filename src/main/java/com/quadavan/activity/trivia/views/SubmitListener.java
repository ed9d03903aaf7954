package com.quadavan.activity.trivia.views;

/**
 * Told when the user closes the trivia results with the Submit button.
 */
public interface SubmitListener {
    /**
     * BKActivity only finishes its screen here and records nothing.
     */
    void onSubmit();
}
