package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.utils.ActivityKeys;

/**
 * Reads for the host queries (badges, inbox activities) and pending badges. The int passed with a
 * query is a table id: it picks the table and comes back as the request id.
 */
public class DatabaseOperations {

	private DatabaseAdapter database = null;

	public DatabaseOperations(Context context) {
		database = DatabaseProvider.getDatabase(context);
	}

	private static String tableName(int tableId) {
		switch (tableId) {
			// 11112 selects Badges and 1212121 selects Activities; any other id gives null.
			case 11112:
				return "Badges";
			case 1212121:
				return "Activities";
			default:
				return null;
		}
	}

	/**
	 * A badge queued while another activity was on screen was already logged as taken, so its
	 * activity is marked taken. The key is ActivityKeys.buildKey(ActID, CampaignID).
	 */
	public void applyPendingBadge(String key) {
		ContentValues values = new ContentValues();
		// 1 marks the activity as taken.
		values.put("ActStatus", 1);
		// Matches rows whose ActID, separator and CampaignID joined together equal the key. The
		// key must be built with the same separator.
		database.update("Activities", "ActID || ? || CampaignID = ?",
				new String[]{ActivityKeys.KEY_SEPARATOR, key}, values, -1, null);
	}

	public void queryTable(int tableId, DbCallback callback) {
		// The table id is also passed back as the request id.
		database.rawQuery("SELECT * FROM " + tableName(tableId), tableId, callback);
	}

	/**
	 * The current user's inbox activities. The activity id the host passes is a placeholder and
	 * does not narrow the rows.
	 */
	public void queryActivities(String activityId, int tableId, DbCallback callback) {
		// Returns only the current appuid's rows, in insertion order. activityId is never read.
		database.rawQuery("SELECT ActName, ActID, allUsers, CampaignID, ActType, ActStatus, ActivityData FROM "
						+ tableName(tableId) + " WHERE appuid = ? ORDER BY rowid",
				new String[]{AppState.getInstance().appUid}, tableId, callback);
	}
}
