package com.quadavan.inbox;

import com.quadavan.inbox.pojos.InboxMessage;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Hears how an inbox load ends and, on the inbox screen, what happens to it. Only the load results
 * must be implemented.
 */
public interface InboxListener {

    /**
     * @param noData true when there is nothing to list
     * @param groupTitles the day keys, newest first
     * @param childrenByGroup the messages of each day key
     */
    void onInboxLoaded(boolean noData, ArrayList<InboxMessage> messages, ArrayList<String> groupTitles,
                       HashMap<String, ArrayList<InboxMessage>> childrenByGroup);

    /**
     * Reports a failed inbox load with its message.
     */
    void onError(String message);

    /**
     * Called once an activity has been chosen from a message's popup and opened, so the inbox
     * screen can close.
     */
    default void onClose() {
    }

    default void onLoading(boolean show) {
    }

    default void onRequestStarted() {
    }

    default void onStatusChanged(boolean isSuccess) {
    }

    /**
     * An activity opened from the inbox is about to be shown.
     */
    default void onActivityShown() {
    }
}
