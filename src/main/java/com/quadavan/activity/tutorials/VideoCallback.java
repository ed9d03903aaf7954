package com.quadavan.activity.tutorials;

/**
 * Follows the video of a swipe tutorial page: which page's video runs, restarts and completion,
 * and, for progress type 1, its duration and position in seconds.
 */
public interface VideoCallback {
    void onVideoStateChanged(int index);

    void onVideoRestarted();

    void onVideoCompleted();

    void setProgressType(int progressType);

    void setProgressDetails(int primaryValue, int secondaryValue);

    /**
     * Durations and positions are whole seconds, not milliseconds.
     */
    void setVideoDuration(long seconds);

    void updateVideoPosition(long seconds);
}
