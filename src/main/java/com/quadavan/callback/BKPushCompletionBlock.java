package com.quadavan.callback;

/**
 * Called when the push details have been sent.
 */
public interface BKPushCompletionBlock {

    /**
     * success is false when the push details could not be sent.
     */
    void onComplete(boolean success);
}
