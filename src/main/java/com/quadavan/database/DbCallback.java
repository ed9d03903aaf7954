package com.quadavan.database;

import android.content.ContentValues;

import java.util.ArrayList;

/**
 * Receives the result of a database task on the thread that built the adapter.
 */
public interface DbCallback {

    /**
     * @param rows      rows read, or null when there are none
     * @param status    0 for success, 1 for failure
     * @param requestId the id the caller passed with the request
     */
    void onResult(ArrayList<ContentValues> rows, byte status, int requestId);
}
