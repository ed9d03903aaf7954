package com.quadavan.activitymanager;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Receives the stored activity rows that an {@link ActivityRecorder} query found.
 */
public interface ActivityCallback {

    /**
     * success is false when the query failed or gave no row list; activities may then be null.
     */
    void onActivityReceived(boolean success, ArrayList<ContentValues> activities);
}
