package com.quadavan.activity.ratings.views;

/**
 * Told whether the user accepted the app store redirection.
 */
public interface RedirectionResultListener {
    /**
     * The flag is the only data passed; no view comes with it.
     */
    void onRedirectionResult(boolean accepted);
}
