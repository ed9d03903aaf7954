/*
 * Stores and reads per-user fields, delete-user records and inbox rows through one
 * DatabaseAdapter. User fields are UserInfo rows keyed by appuid and fieldKey. Each SQL string is
 * built in place, and quoted values go through escapeSql. Most methods hand their result to a
 * DbCallback, but hasUserToken blocks on a latch until its count arrives. saveDeleteUser reads
 * before it inserts or updates, and updateEmptyAppUid reads, writes and then deletes, each step
 * starting in the previous step's callback. In those chains the caller's callback is answered
 * once, at the end, with the caller's request id.
 */
package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;

import com.quadavan.AppState;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public class UserInfoDbOperations implements SchemaDefinitions {

	/**
	 * Set from DatabaseProvider in the constructor; all database work below goes through it.
	 */
	private DatabaseAdapter database = null;

	public UserInfoDbOperations(Context context) {
		database = DatabaseProvider.getDatabase(context);
	}

	// Doubles single quotes so a value can be embedded in a quoted SQL literal.
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Writes the whole list to UserInfo in one updateOrInsertAll call; updateEmptyAppUid reuses it
	 * with request id -1.
	 */
	public void insertUserInfo(int requestId, ArrayList<ContentValues> userInfo, DbCallback callback) {
		database.updateOrInsertAll("UserInfo", userInfo, requestId, callback);
	}

	/**
	 * Changes only the UserInfo rows that match both the field key and the user; index goes to the
	 * adapter in the slot other methods fill with a request id.
	 */
	public void updateField(String fieldKey, String appUid, int index, ContentValues userInfo,
			DbCallback callback) {
		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		// For example fieldKey "token" and appUid "a1" give fieldKey = 'token' AND appuid = 'a1'.
		whereArgs.append("fieldKey").append(" = ");
		whereArgs.append("'").append(escapeSql(fieldKey)).append("'");
		whereArgs.append(" AND ").append("appuid").append(" = ");
		whereArgs.append("'").append(escapeSql(appUid)).append("'");

		database.update("UserInfo", whereArgs.toString(), userInfo, index, callback);
	}

	/**
	 * Step of saveDeleteUser, taken when the lookup returns no result list.
	 */
	private void insertDeleteUser(int requestId, ContentValues userInfo, DbCallback callback) {
		database.insert("DeleteUser", userInfo, requestId, callback);
	}

	/**
	 * Step of saveDeleteUser: updates the DeleteUser rows whose deleteUserAppUid matches, and the
	 * caller's request id and callback go straight to the adapter.
	 */
	private void updateDeleteUser(String appUid, int requestId, ContentValues cv, DbCallback callback) {
		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		whereArgs.append("deleteUserAppUid").append(" = ");
		whereArgs.append("'").append(escapeSql(appUid)).append("'");
		database.update("DeleteUser", whereArgs.toString(), cv, requestId, callback);
	}

	/**
	 * Inserts the delete-user row when none exists for the given user; otherwise
	 * updates it, but only if the given updated time (in seconds) is newer than
	 * the stored one.
	 */
	public void saveDeleteUser(final int requestId, final String appUid, final ContentValues userInfo,
			final DbCallback callback) {

		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		whereArgs.append("SELECT * FROM ").append("DeleteUser").append(" WHERE ").append("deleteUserAppUid")
				.append(" = ");
		whereArgs.append("'").append(escapeSql(appUid)).append("'");
		// The write starts only inside this callback, after the lookup has finished, so the choice
		// between insert and update rests on what is stored.
		database.rawQuery(whereArgs.toString(), -1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> results, byte status, int index) {
				// A null list counts as no row: the insert runs, and its status is passed on with
				// the caller's request id.
				if (results == null) {
					insertDeleteUser(-1, userInfo, new DbCallback() {
						@Override
						public void onResult(ArrayList<ContentValues> results, byte status, int index) {
							// send callback from here
							callback.onResult(null, status, requestId);
						}
					});
				} else {
					Long deleteTime = 0l, argTime = 0l;
					// The loop keeps the last row's time, so with several rows the last one
					// decides; an empty list leaves 0, so any positive time leads to an update.
					// Example: stored 100 and given 120 updates; given 100 reports status 1
					// without writing.
					for (int i = 0; i < results.size(); i++) {
						deleteTime = results.get(i).getAsLong("deleteUserUpdatedTime");
					}
					argTime = userInfo.getAsLong("deleteUserUpdatedTime");

					// Both times are in seconds, as this method stores them. The update runs only if
					// the given time is strictly greater; otherwise the caller is told nothing changed.
					if (argTime > deleteTime)
						updateDeleteUser(appUid, requestId, userInfo, callback);
					else
						callback.onResult(null, (byte) 1, requestId);
				}
			}

		});

	}

	public void fetchUpdatedValues(int requestId, DbCallback callback) {

		// Selects rows whose updatedTime is greater than serverUploadTime, sorted by appuid and
		// then updatedTime ascending, so each user's rows come together, oldest first.
		StringBuilder whereArgs = new StringBuilder("SELECT * FROM ");
		whereArgs.append("UserInfo").append(" where ").append("updatedTime").append(" > ")
				.append("serverUploadTime").append(" ").append("order by ").append("appuid")
				.append(", ").append("updatedTime").append(" asc ");
		database.rawQuery(whereArgs.toString(), requestId, callback);
	}

	/**
	 * Moves rows stored with an empty appuid to appUid. It reads them, sets appuid and a fresh
	 * updatedTime, and writes them with insertUserInfo. Only in that write's callback does it
	 * delete the empty-appuid rows, so they go after the new copies are written. The write's
	 * status is ignored, and the caller gets the delete's status. A null result list means nothing
	 * to move and reports status 1.
	 */
	public void updateEmptyAppUid(int requestId, final String appUid, final DbCallback callback) {

		StringBuilder whereArgs = new StringBuilder("SELECT * FROM ");
		whereArgs.append("UserInfo").append(" WHERE ").append("appuid").append(" = ").append("''");
		database.rawQuery(whereArgs.toString(), -1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> results, byte status, int index) {
				if (results != null) {

					for (ContentValues cv : results) {
						cv.put("appuid", appUid);
						cv.put("updatedTime", DateUtils.getCurrentTimeMillis());
					}

					insertUserInfo(-1, results, new DbCallback() {

						@Override
						public void onResult(ArrayList<ContentValues> results, byte status, int index) {
							database.delete("UserInfo", "appuid = ''", -1,
									new DbCallback() {

								@Override
								public void onResult(ArrayList<ContentValues> results, byte status, int index) {
									callback.onResult(null, status, requestId);
								}

							});

						}
					});
				} else {
					callback.onResult(null, (byte) 1, requestId);
				}

			}
		});
	}

	/**
	 * DROP TABLE IF EXISTS makes a missing table a no-op rather than an SQL error.
	 */
	public void deleteTable(String table, int requestId, final DbCallback callback) {
		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		whereArgs.append("DROP TABLE IF EXISTS ").append(table);
		database.execSql(whereArgs.toString(), requestId, callback);
	}

	public void purgeInbox(String appUid) {

		StringBuilder whereArgs = new StringBuilder(150);
		whereArgs.setLength(0);
		// Deletes Inbox rows whose InsertedDate, cast to an integer, is earlier than 15 minutes
		// before now in Unix seconds; %% is the format escape for the literal % that strftime
		// needs. Rows of the given appUid are kept whatever their age. Example: at now = 10000,
		// other users' rows below 9100 are deleted. No callback is given.
		whereArgs.append(String.format("CAST(%1$s as INT) < strftime('%%s','now','-%2$s minutes') AND %3$s <> '%4$s'",
				"InsertedDate", 15, "appuid", escapeSql(appUid)));
		database.delete("Inbox", whereArgs.toString(), -1, null);
	}

	/**
	 * Passes the query unchanged to execSqlNoResult.
	 */
	public void execute(String query, int requestId, DbCallback dbCallback) {
		database.execSqlNoResult(query, requestId, dbCallback);
	}

	/**
	 * One row per appuid with its largest updatedTime as maxUpdatedTime, sorted newest first, so
	 * the first row is the most recently updated user.
	 */
	public void fetchAppUid(int requestId, DbCallback callback) {
		String maxUpdatedTime = "maxUpdatedTime";
		String query = String.format("SELECT %1$s, max(%2$s) as %3$s from %4$s group by %1$s order by %3$s desc",
				"appuid", "updatedTime", maxUpdatedTime, "UserInfo");
		database.rawQuery(query, requestId, callback);
	}

	/**
	 * Returns only the deleteUserState column of the user's DeleteUser rows.
	 */
	public void fetchDeleteState(String appUid, int requestId, DbCallback dbCallback) {
		String query = String.format("SELECT %1$s from %2$s WHERE %3$s = '%4$s'", "deleteUserState",
				"DeleteUser", "deleteUserAppUid", escapeSql(appUid));
		database.rawQuery(query, requestId, dbCallback);
	}

	/**
	 * Deletes UserInfo rows of users other than appUid whose serverUploadTime is greater than
	 * updatedTime; rows of appUid itself do not match.
	 */
	public void fetchUnsyncedOtherUsers(String appUid, int index, DbCallback callback) {
		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		whereArgs.append("appuid").append(" != ");
		whereArgs.append("'").append(escapeSql(appUid)).append("'");
		whereArgs.append(" AND ").append("serverUploadTime").append(" > ").append("updatedTime");

		database.delete("UserInfo", whereArgs.toString(), index, callback);
	}

	/**
	 * Forwards the list to syncUserInfo on UserInfo with the caller's request id.
	 */
	public void saveUserFields(ArrayList<ContentValues> deleteinfolist, int requestId,
			DbCallback callback) {
		database.syncUserInfo("UserInfo", deleteinfolist, requestId, callback);
	}

	/**
	 * Counts the user's rows with fieldKey 'token', e.g. appuid = 'a1' AND fieldKey = 'token', and
	 * returns true when the count is not 0.
	 */
	public boolean hasUserToken(String appUid) {
		StringBuilder whereArgs = new StringBuilder();
		whereArgs.setLength(0);
		whereArgs.append("appuid").append(" = ");
		whereArgs.append("'").append(escapeSql(appUid)).append("'");

		whereArgs.append(" AND ");
		whereArgs.append("fieldKey");
		whereArgs.append(" = ");
		whereArgs.append("'").append("token").append("'");

		// Blocks the calling thread until countWhere reports. LatchCallback counts down on every
		// result, so a failed query returns false instead of waiting on. If the wait is
		// interrupted, the stack trace is printed and the current found value is returned.
		CountDownLatch latch = new CountDownLatch(1);
		LatchCallback countCallback = new LatchCallback(latch);
		database.countWhere("UserInfo", whereArgs.toString(), -1, countCallback);

		try {
			latch.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return countCallback.isFound();
	}

	public void clearTable(String table) {
		database.delete(table, (String) null, -1, null);
	}

	/**
	 * Returns the user's localeCode field, or the systemLocaleCode field when no localeCode row
	 * exists. The outer query counts localeCode rows, and CASE picks the systemLocaleCode subquery
	 * when that count is 0. The result column is always named localeCode. Because the outer select
	 * is an aggregate without GROUP BY, it yields one row even when neither field exists; the
	 * value is then NULL.
	 */
	public void fetchLocaleCode(String appUid, int requestId, DbCallback callback) {
		String query = String.format("select case count(%1$s) when 0 then (select %1$s from %2$s where %3$s = '%4$s' "
						+ "AND %5$s = '%6$s') else " + " (select %1$s from %2$s where %3$s= '%7$s' AND %5$s = '%6$s') "
						+ "end as %7$s from %2$s where %3$s = '%7$s' and %5$s = '%6$s'",
				"fieldValue", "UserInfo", "fieldKey", "systemLocaleCode",
				"appuid", escapeSql(appUid), "localeCode");
		database.rawQuery(query, requestId, callback);

	}

	public void fetchFieldValues(final String appUid, final Set<String> userFields, int requestId,
			DbCallback callback) {
		String query = null;
		// A null or empty set selects every field of the user except the ten fixed keys below;
		// otherwise only the named keys are returned. Both forms return fieldDataType, fieldType,
		// fieldKey and fieldValue.
		if (userFields == null || userFields.isEmpty()) {
			String[] defaultFields = {"timeZone", "systemLocaleCode", "carrier",
					"localeCountry", "localeLanguage", "timeZoneAbbreviation",
					"timeZoneDaylight", "location", "time",
					"androidid" };
			Set<String> set = new HashSet<>(Arrays.asList(defaultFields));

			query = String.format("SELECT %1$s, %2$s, %3$s, %4$s from %5$s WHERE %3$s NOT IN (%6$s) AND %7$s = '%8$s'",
					"fieldDataType", "fieldType", "fieldKey",
					"fieldValue", "UserInfo", toQuotedList(set).toString(), "appuid",
					escapeSql(appUid));
		} else {
			query = String.format("SELECT %1$s, %2$s, %3$s, %4$s from %5$s WHERE %3$s IN (%6$s) AND %7$s = '%8$s'",
					"fieldDataType", "fieldType", "fieldKey",
					"fieldValue", "UserInfo", toQuotedList(userFields), "appuid",
					escapeSql(appUid));
		}

		database.rawQuery(query, requestId, callback);
	}

	@NonNull
	private StringBuilder toQuotedList(Set<String> userFields) {
		StringBuilder fields = new StringBuilder();
		for (String s : userFields) {
			if (fields.length() != 0) {
				fields.append(',');
			}
			fields.append('\'').append(escapeSql(s)).append('\'');
		}
		return fields;
	}

	/**
	 * DeleteUser rows whose deleteUserSyncState is 0.
	 */
	public void fetchDeleteStates(int requestId, DbCallback callback) {
		String query = null;
		query = String.format("SELECT * from %1$s WHERE %2$s = 0", "DeleteUser",
				"deleteUserSyncState");
		database.rawQuery(query, requestId, callback);
	}

	/**
	 * Reads the user's stored data_opt field as the column data_opt.
	 */
	public void fetchUserState(String appUid, int requestId, DbCallback callback) {
		// Here appUid is bound as a ? argument instead of being escaped into the string.
		database.rawQuery("SELECT fieldValue AS data_opt FROM UserInfo WHERE fieldKey = 'data_opt' AND appuid = ?",
				new String[]{appUid}, requestId, callback);
	}

	/**
	 * Loads the user's stored data_opt into AppState, so data capture stays as the user left it.
	 */
	public void loadUserInfo(String appUid) {
		// Runs asynchronously, so AppState changes only when this callback fires, after the method
		// has returned.
		fetchUserState(appUid, -1, new DbCallback() {
			@Override
			public void onResult(ArrayList<ContentValues> results, byte status, int requestId) {
				// With no row, dataOpt keeps its previous value.
				if (results != null && results.size() > 0) {
					AppState.getInstance().dataOpt = results.get(0).getAsInteger("data_opt");
				}
			}
		});
	}

	public void fetchUserInfo(String appUid, int requestId, DbCallback callback) {
		String query = String.format("SELECT * from %1$s WHERE %2$s = '%3$s'", "UserInfo", "appuid",
				escapeSql(appUid));
		database.rawQuery(query, requestId, callback);

	}

	/**
	 * Turns the asynchronous count into the blocking answer hasUserToken returns.
	 */
	private static class LatchCallback implements DbCallback {
		private final CountDownLatch latch;
		boolean found;

		public LatchCallback(CountDownLatch latch) {
			this.latch = latch;
		}

		@Override
		public void onResult(ArrayList<ContentValues> results, byte status, int index) {
			// Only status 0 reads the count; any other status leaves found false. The countDown
			// below runs either way, so the waiting thread is always released.
			if (status == 0) {
				found = DatabaseAdapter.extractCount(results) != 0;
			}
			latch.countDown();
		}

		public boolean isFound() {
			return found;
		}
	}

}
