/*
 * Told whether authentication succeeded, with a message when it failed.
 */
package com.quadavan.callback;

public interface BKAuthCallback {

    void onAuthenticationSuccess();

    void onAuthenticationError(String errorMessage);
}
