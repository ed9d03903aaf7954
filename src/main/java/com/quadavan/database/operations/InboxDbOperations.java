package com.quadavan.database.operations;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.AppState;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.DateUtils;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Inbox messages, their activities and tags (Inbox, Activities, ActivityTags) and badges. Rows
 * belong to the user whose appuid they carry; deleting an Inbox row cascades to its activities
 * and their tags.
 */
public class InboxDbOperations {

	private DatabaseAdapter database = null;

	public InboxDbOperations(Context context) {
		database = DatabaseProvider.getDatabase(context);
	}

	/**
	 * Opens the store (creating or upgrading it on first use) and reports the number of stored
	 * messages as the row "count".
	 */
	public void prepareInbox(int requestId, DbCallback callback) {
		database.count("Inbox", requestId, callback);
	}

	/**
	 * Gives null rows when the message is not stored.
	 */
	public void getInboxMessage(String messageId, String appUid, int requestId, DbCallback callback) {
		// Matching on appuid as well keeps one user from getting another user's message with the
		// same id.
		database.rawQuery("SELECT * FROM Inbox WHERE MessageID = ? AND appuid = ?",
				new String[]{messageId, appUid}, requestId, callback);
	}

	/**
	 * One row per activity tag, ordered by message and then by activity.
	 */
	public void getInboxMessages(String appUid, int requestId, DbCallback callback) {
		// The JOIN drops messages with no activities. The LEFT JOIN keeps activities with no tags,
		// giving them a null ActTag. Two activities, one with three tags and one with none, give
		// four rows.
		database.rawQuery("SELECT Inbox.MessageID, Activities.ActID, Inbox.Date, Activities.CampaignID, Activities.ruleId, "
						+ "Activities.journeyId, Inbox.MsgStatus, Inbox.Title, Activities.ActStatus, Activities.ActType, "
						+ "Activities.ActivityData, ActivityTags.ActTag FROM Inbox "
						+ "JOIN Activities ON Activities.MessageID = Inbox.MessageID AND Activities.appuid = Inbox.appuid "
						+ "LEFT JOIN ActivityTags ON ActivityTags.ActSLNo = Activities.ActSLNo "
						+ "WHERE Inbox.appuid = ? ORDER BY Inbox.MessageID, Activities.rowid, ActivityTags.rowid",
				new String[]{appUid}, requestId, callback);
	}

	public void getMessageIds(String appUid, DbCallback callback) {
		// A request id of -1 is carried back to the callback.
		database.rawQuery("SELECT MessageID FROM Inbox WHERE appuid = ?", new String[]{appUid}, -1, callback);
	}

	public void getMessageActivities(String messageId, String appUid, int requestId, DbCallback callback) {
		// Ordering by rowid keeps the activities in the order they were inserted.
		database.rawQuery("SELECT ActType, ActID, CampaignID FROM Activities WHERE MessageID = ? AND appuid = ? ORDER BY rowid",
				new String[]{messageId, appUid}, requestId, callback);
	}

	public void deleteInboxMessage(String messageId, String appUid) {
		// Scoped to this user, so another user's copy of the same message stays.
		database.delete("Inbox", "MessageID = ? AND appuid = ?", new String[]{messageId, appUid}, -1, null);
	}

	/**
	 * Stores the message for the current user; InsertedDate is now, in epoch seconds.
	 */
	public void insertInboxMessage(InboxMessage message, int requestId, DbCallback callback) {
		ContentValues values = messageValues(message);
		values.put("MessageID", message.getMessageId());
		// Whole seconds: 12345 ms gives 12.
		values.put("InsertedDate", DateUtils.getCurrentTimeMillis() / 1000);
		// Only the insert sets MessageID and appuid; updates leave them as they are.
		values.put("appuid", AppState.getInstance().appUid);
		database.insert("Inbox", values, requestId, callback);
	}

	public void updateInboxMessage(InboxMessage message) {
		// Rewrites MsgStatus, Title and Date only. Nothing changes when the message is not stored
		// for the current user.
		database.update("Inbox", "MessageID = ? AND appuid = ?",
				new String[]{message.getMessageId(), AppState.getInstance().appUid}, messageValues(message), -1, null);
	}

	private static ContentValues messageValues(InboxMessage message) {
		ContentValues values = new ContentValues();
		values.put("MsgStatus", message.getMsgStatus());
		values.put("Title", message.getTitle());
		values.put("Date", message.getDate());
		return values;
	}

	/**
	 * Stores the message's activities and their tags under the current user, the same appuid as
	 * the message row they refer to. The callback follows the tag insert.
	 */
	public void insertMessageActivities(InboxMessage message, int requestId, DbCallback callback) {
		// Read once, so every row written by this call gets the same user.
		String appUid = AppState.getInstance().appUid;
		ArrayList<ContentValues> activityRows = new ArrayList<>();
		ArrayList<ContentValues> tagRows = new ArrayList<>();
		for (InboxActivity activity : message.getActivities()) {
			// A fresh key per activity links its tag rows to it. Storing the same activity twice
			// gives it two keys.
			String actSlNo = UUID.randomUUID().toString();
			ContentValues values = new ContentValues();
			values.put("ActSLNo", actSlNo);
			values.put("ActID", activity.getActivityId());
			values.put("ActType", activity.getActivityType());
			values.put("ActStatus", activity.getActStatus());
			values.put("MessageID", message.getMessageId());
			values.put("CampaignID", activity.getCampaignId());
			values.put("ActivityData", activity.getActivityJson());
			// Counters start at zero for a new activity.
			values.put("CurrentSession", 0);
			values.put("RepeatCount", 0);
			values.put("SkipCount", 0);
			values.put("ConsiderSkip", 0);
			// ActName takes the message's title.
			values.put("ActName", message.getTitle());
			values.put("ruleId", message.getRuleId());
			values.put("allUsers", message.getAllUsersFlag());
			values.put("appuid", appUid);
			values.put("journeyId", message.getJid());
			activityRows.add(values);
			for (String tag : activity.getTags()) {
				ContentValues tagValues = new ContentValues();
				tagValues.put("TagSLNo", UUID.randomUUID().toString());
				tagValues.put("ActSLNo", actSlNo);
				tagValues.put("ActID", activity.getActivityId());
				tagValues.put("ActTag", tag);
				tagRows.add(tagValues);
			}
		}
		// Activities are queued before their tags. Only the tag insert carries the callback, so
		// the caller hears only that result.
		database.insertAll("Activities", activityRows, -1, null);
		database.insertAll("ActivityTags", tagRows, requestId, callback);
	}

	/**
	 * badgeId is the badge id followed by its campaign id.
	 */
	public void getBadge(String badgeId, int requestId, DbCallback callback) {
		// Exact match on the combined id, so the campaign id must be appended.
		database.rawQuery("SELECT * FROM Badges WHERE badgeId = ?", new String[]{badgeId}, requestId, callback);
	}

	public void insertBadge(ContentValues values, int requestId, DbCallback callback) {
		database.insert("Badges", values, requestId, callback);
	}

	public void update(String table, String whereClause, ContentValues values, int requestId, DbCallback callback) {
		database.update(table, whereClause, values, requestId, callback);
	}

	public void updateBadgeAchievedTime(String badgeId, Long achievedTime, int requestId, DbCallback callback) {
		ContentValues values = new ContentValues();
		values.put("achievedTime", achievedTime);
		// Sets only achievedTime; a null Long stores null.
		database.update("Badges", "badgeId = ?", new String[]{badgeId}, values, requestId, callback);
	}

	/**
	 * Puts value into changes when it differs from the stored one.
	 *
	 * @return true if it was put
	 */
	public static boolean putIfChanged(ContentValues stored, String key, String value, ContentValues changes) {
		// TextUtils.equals treats two nulls as equal. A null value against a missing key is
		// therefore no change.
		if (TextUtils.equals(value, stored.getAsString(key))) {
			return false;
		}
		changes.put(key, value);
		return true;
	}
}
