package com.quadavan.activitymanager;

import com.quadavan.AppState;
import com.quadavan.BKProperties;

import java.util.HashMap;

/**
 * Logs the activity events (requested, taken, responded, skipped) of the activity screens.
 */
public class ActivityEventLogger {

    /**
     * @param timed true keeps the event open until {@link #sendEvent(String)} closes it
     * @return the event id
     */
    public static String logEvent(int subType, HashMap<String, Object> params, boolean timed) {
        // Every event here has type BK_EVENT_ACTIVITY; only subType tells requested, taken,
        // responded and skipped apart.
        return AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, subType, params, timed);
    }

    /**
     * Closes an event opened by a timed {@link #logEvent}, which sends it.
     */
    public static void sendEvent(String eventId) {
        AppState.closeEvent(eventId);
    }
}
