package com.quadavan.activitymanager;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.quadavan.AppState;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.utils.ActivityKeys;

import java.util.ArrayList;

/**
 * Reads the stored activities a request can show, and records what the user did with one. ActStatus
 * is 0 while an activity can be shown, 1 once responded to, 2 once skipped and 3 when the user asked
 * not to see it again.
 */
public class ActivityRecorder {

    private final DatabaseAdapter database;
    /**
     * Set only by the two-argument constructor. The fetch methods call it, so they need that
     * constructor; the record methods do not.
     */
    private ActivityCallback activityCallback;

    public ActivityRecorder(Context context) {
        database = DatabaseProvider.getDatabase(context);
    }

    public ActivityRecorder(Context context, ActivityCallback activityCallback) {
        this(context);
        this.activityCallback = activityCallback;
    }

    /**
     * Rows of the type (any type for ACTIVITY_ANY) that carry the tag (any tag when it is empty).
     * Each row's ActTag is the requested tag.
     */
    public void fetchActivityByType(String activityType, String tag) {
        // Null counts as no tag.
        tag = tag == null ? "" : tag;
        ArrayList<String> args = new ArrayList<>();
        // The first placeholder fills the ActTag column, so the tag must be bound before the WHERE
        // arguments. Arguments follow placeholder order.
        args.add(tag);
        // WHERE 1 lets each filter below be appended with AND.
        String sql = "SELECT *, ? AS ActTag FROM Activities WHERE 1";
        // The type is compared as its numeric code in string form. The ACTIVITY_ANY code drops the
        // type filter.
        if (!String.valueOf(BKActivityTypes.ACTIVITY_ANY.getValue()).equals(activityType)) {
            sql += " AND ActType = ?";
            args.add(activityType);
        }
        if (!TextUtils.isEmpty(tag)) {
            // IN keeps each activity to one row even if the tag is linked to it twice.
            sql += " AND ActSLNo IN (SELECT ActSLNo FROM ActivityTags WHERE ActTag = ?)";
            args.add(tag);
        }
        query(sql, args.toArray(new String[0]));
    }

    /**
     * Rows whose ActID, or key ActivityKeys.buildKey(ActID, CampaignID), is the given id.
     */
    public void fetchActivity(String activityId) {
        // Matches either the bare ActID or ActID, KEY_SEPARATOR and CampaignID joined, so both id
        // forms find the row.
        query("SELECT *, '' AS ActTag FROM Activities WHERE ActID = ? OR ActID || ? || CampaignID = ?",
                new String[]{activityId, ActivityKeys.KEY_SEPARATOR, activityId});
    }

    private void query(String sql, String[] args) {
        database.rawQuery(sql, args, -1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                // Failed queries still reach the callback, with success false.
                activityCallback.onActivityReceived(status == 0 && rows != null, rows);
            }
        });
    }

    public void recordActivity(String activityId, BKActivityTypes activityType, boolean skipped) {
        // No campaign in the match, so every row with this id and type changes.
        setStatus("ActID = ? AND ActType = ?", activityId, String.valueOf(activityType.getValue()), skipped ? 2 : 1);
    }

    public void recordResponse(String activityId, String campaignId, boolean skipped) {
        setStatus("ActID = ? AND CampaignID = ?", activityId, campaignId, skipped ? 2 : 1);
    }

    public void recordExternalResponse(String activityId, String campaignId) {
        recordResponse(activityId, campaignId, false);
    }

    public void recordDontShowAgain(String activityId, String campaignId) {
        setStatus("ActID = ? AND CampaignID = ?", activityId, campaignId, 3);
    }

    /**
     * Marks the key (ActivityKeys.buildKey) as seen this session.
     */
    public void recordShown(String activityKey) {
        // Held in memory only; nothing is written to the database.
        AppState.getInstance().seenActivityKeys.add(activityKey);
    }

    private void setStatus(String where, String first, String second, int status) {
        ContentValues values = new ContentValues();
        values.put("ActStatus", status);
        // first and second fill the two placeholders of where, in that order. Every update is
        // limited to the current appuid.
        database.update("Activities", where + " AND appuid = ?",
                new String[]{first, second, AppState.getInstance().appUid}, values, -1, null);
    }
}
