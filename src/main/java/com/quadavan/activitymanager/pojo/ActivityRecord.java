/*
 * Plain holder for one stored activity row: its ids, the raw activity JSON, the tag it was matched
 * under, the all-users flag and the parsed type. All of these are filled and read through setters
 * and getters, with no checks or defaults.
 */
package com.quadavan.activitymanager.pojo;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

/**
 * One stored activity row, with the tag it was found under.
 */
public class ActivityRecord {

    private String activityId;
    private String campaignId;
    private String messageId;
    private String activityJson;
    private String jid;
    private String actTag;
    /**
     * Stays 0 until set.
     */
    private int allUsersFlag;
    /**
     * May be null, since nothing here sets a default, so readers must allow for a missing type.
     */
    private BKActivityTypes activityType;

    /**
     * @return the localeCode key of the stored JSON, or "" when it has none
     */
    public static String getLocaleCode(ActivityRecord record) {
        // The stored JSON is parsed again on every call, and record must not be null. A null from
        // toJsonObject gives "", and optString also returns its empty default when the key is
        // absent, so the result is never null.
        JSONObject json = JsonUtils.toJsonObject(record.getActivityJson());
        return json == null ? "" : json.optString("localeCode");
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getActivityJson() {
        return activityJson;
    }

    public void setActivityJson(String activityJson) {
        this.activityJson = activityJson;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getActTag() {
        return actTag;
    }

    public void setActTag(String actTag) {
        this.actTag = actTag;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public void setAllUsersFlag(int allUsersFlag) {
        this.allUsersFlag = allUsersFlag;
    }

    public BKActivityTypes getActivityType() {
        return activityType;
    }

    public void setActivityType(BKActivityTypes activityType) {
        this.activityType = activityType;
    }
}
