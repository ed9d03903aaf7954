/*
 * Static helpers that send the activity lifecycle events for custom actions through AppState:
 * requested, taken, responded and skipped. createActionMap builds the shared base payload, and
 * callers add keys such as skipType or reason before sending. A taken event is created with its
 * last argument true, and its id is kept in one static field. sendStoredTakenEvent then passes
 * that id to closeEvent.
 */
package com.quadavan.activity.customactivity;

import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class CustomActionEvents {
    /**
     * Shared by every caller; each sendTakenEvent overwrites it, so only the most recent taken
     * event can be closed.
     */
    private static String lastTakenEventId = "";

    public static void sendRequestedEvent(HashMap<String, Object> payload) {
        AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), payload, false);
    }

    public static void sendTakenEvent(HashMap<String, Object> payload) {
        lastTakenEventId = AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), payload, true);
    }

    public static void sendStoredTakenEvent() {
        AppState.closeEvent(lastTakenEventId);
    }

    public static void sendRespondedEvent(HashMap<String, Object> payload) {
        String eventId = AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), payload, false);
        BKUtilLogger.showDebugLog("bk_test", "Custom Actions: RESPONDED EVENT created: " + eventId);
    }

    public static void sendSkipEvent(Context context, HashMap<String, Object> payload) {
        // String.valueOf turns a missing id into the text "null"; the response is recorded with
        // true before the skipped event is created.
        new ActivityRecorder(context).recordResponse(String.valueOf(payload.get("activityId")), String.valueOf(payload.get("campaignId")), true);
        AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue(), payload, false);
        BKUtilLogger.showDebugLog("bk_test", "Custom Actions: SKIP EVENT created");
    }

    /**
     * A new map on each call, so keys one caller adds do not reach other payloads.
     */
    public static HashMap<String, Object> createActionMap(ActivityController activityModel) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("activityId", activityModel.getActivityId());
        payload.put("campaignId", activityModel.getCampaignId());
        payload.put("activityType", activityModel.getActivityType().getValue());
        payload.put("allUsers", activityModel.getAllUsersFlag());
        return payload;
    }

}
