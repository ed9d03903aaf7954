/*
 * Wraps DatabaseAdapter calls for the BKPreferences, EventMap and Activities tables. Each method
 * builds the SQL or ContentValues and hands them on with a request id and a callback, and the
 * result arrives later through DbCallback. Calls that pass -1 and a null callback are
 * fire-and-forget: the caller gets no result.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;

import java.util.ArrayList;

/**
 * Stored app status (BKPreferences), the event to sub type map (EventMap) and activity data
 * updates.
 */
public class DbOperations {

	private DatabaseAdapter database = null;

	public DbOperations(Context context) {
		database = DatabaseProvider.getDatabase(context);
	}

	public void fetchAppStatus(int requestId, DbCallback callback) {
		database.rawQuery("SELECT * FROM BKPreferences", requestId, callback);
	}

	public void deleteAppStatus(int requestId, DbCallback callback) {
		// Gives no where clause, so nothing narrows which BKPreferences rows are deleted.
		database.delete("BKPreferences", null, requestId, callback);
	}

	public void insertAppStatus(String appId, String ownerId, String appStatus, int userIdState, int appuidState,
			int requestId, DbCallback callback) {
		ContentValues values = new ContentValues();
		values.put("AppId", appId);
		values.put("OwnerId", ownerId);
		values.put("AppStatus", appStatus);
		values.put("UserIdState", userIdState);
		values.put("AppuidState", appuidState);
		database.insert("BKPreferences", values, requestId, callback);
	}

	/**
	 * Rows hold eventName and eventSubType.
	 */
	public void insertSubEvents(ArrayList<ContentValues> subEvents) {
		// Fire-and-forget: no request id or callback, so nobody is told whether the rows were
		// stored.
		database.insertAll("EventMap", subEvents, -1, null);
	}

	public void updateActivityData(String activityId, String campaignId, String activityData, String appUid,
			int requestId, DbCallback callback) {
		ContentValues values = new ContentValues();
		values.put("ActivityData", activityData);
		// All three keys must match, so the same activity under another campaign or user keeps its
		// data.
		database.update("Activities", "ActID = ? AND CampaignID = ? AND appuid = ?",
				new String[]{activityId, campaignId, appUid}, values, requestId, callback);
	}
}
