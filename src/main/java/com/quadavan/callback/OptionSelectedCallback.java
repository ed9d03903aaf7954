package com.quadavan.callback;

/**
 * Called when an answer changes, so the page can re-check its buttons.
 */
public interface OptionSelectedCallback {

    /**
     * Carries no answer; the page re-checks its buttons from its own state.
     */
    void onResponseReceived();
}
