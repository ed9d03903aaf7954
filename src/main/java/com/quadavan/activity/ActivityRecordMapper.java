package com.quadavan.activity;

import android.content.ContentValues;

import com.quadavan.activitymanager.pojo.ActivityRecord;
import com.quadavan.utils.ActivityKeys;

/**
 * Reads an Activities row (joined with its tag) into an {@link ActivityRecord}. The journey id
 * column is the record's jid.
 */
public class ActivityRecordMapper {

    /**
     * A column missing from values leaves its field null, since getAsString returns null.
     */
    public static ActivityRecord fromContentValues(ContentValues values) {
        ActivityRecord record = new ActivityRecord();
        record.setActivityId(values.getAsString("ActID"));
        record.setActivityType(ActivityKeys.fromKey(values.getAsString("ActType")));
        record.setMessageId(values.getAsString("MessageID"));
        record.setCampaignId(values.getAsString("CampaignID"));
        record.setActivityJson(values.getAsString("ActivityData"));
        record.setJid(values.getAsString("journeyId"));
        record.setActTag(values.getAsString("ActTag"));
        // A missing or non-numeric allUsers becomes 0.
        Integer allUsers = values.getAsInteger("allUsers");
        record.setAllUsersFlag(allUsers == null ? 0 : allUsers);
        return record;
    }
}
