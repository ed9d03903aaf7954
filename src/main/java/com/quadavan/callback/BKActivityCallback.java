package com.quadavan.callback;

import com.quadavan.activitymanager.BKActivityTypes;

import java.util.Map;

/**
 * Told when an activity appears, is dismissed, fails (-1 not found, -2 already taken) or the user
 * acts on it.
 */
public interface BKActivityCallback {

    void onActivityError(int errorCode);

    void onActivityCreated(BKActivityTypes activityType);

    void onActivityDestroyed(BKActivityTypes activityType);

    /**
     * Called when the user acts on an activity, with the details in params.
     */
    void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> params);
}
