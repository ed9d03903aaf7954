package com.quadavan.callback;

/**
 * Called when the data capture state of the user has been changed.
 */
public interface QuadaVanUserStateCompletion {

    /**
     * success is false when the state could not be changed.
     */
    void onComplete(boolean success);
}
