/*
 * These are the type and numeric sub type values passed with each recorded event.
 */
package com.quadavan;

/**
 * Event types and sub types the SDK records.
 */
public interface BKProperties {

    enum BKEventType {
        BK_EVENT_CUSTOM,
        BK_EVENT_PAGEVIEW,
        BK_EVENT_IN_APP_PURCHASE,
        BK_EVENT_LOCATION,
        BK_EVENT_ACTIVITY
    }

    /**
     * getValue gives the int that callers pass as eventSubType. For example,
     * BK_SEVENT_ACTIVITY_TAKEN passes 5 to AppState.createEvent.
     */
    enum BKEventSubType {
        BK_EVENT_PAGEVIEW_NATIVE(1),
        BK_EVENT_PAGEVIEW_WEB(2),
        BK_EVENT_LOCATION(3),
        BK_SEVENT_ACTIVITY_REQUESTED(4),
        BK_SEVENT_ACTIVITY_TAKEN(5),
        BK_SEVENT_ACTIVITY_RESPONDED(6),
        BK_SEVENT_ACTIVITY_SKIPPED(7),
        BK_SEVENT_ACTIVITY_DONT_SHOW_AGAIN(8);

        private final int value;

        BKEventSubType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
