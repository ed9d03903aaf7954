/*
 * Holds one inbox message as its setters leave it, plus activity fields that stay unset on the
 * message itself and are filled on each InboxActivity in its list. getHeaderTitle turns the
 * epoch-second date into the day key the inbox groups by. getItems hands the activities to the
 * popup list as InboxItem entries in their stored order.
 */
package com.quadavan.inbox.pojos;

import com.quadavan.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One inbox message and its activities. The activity fields are filled on an InboxActivity.
 */
public class InboxMessage implements Serializable {
    private String date;
    private String messageId;
    private String campaignId;
    private String ruleId;
    private String journeyId;
    private String title;
    private Integer msgStatus;
    /**
     * Starts as an empty list, so getItems returns an empty list for a message whose activities
     * were never set.
     */
    private ArrayList<InboxActivity> activities = new ArrayList<>();
    private String activityData;
    private String activityId;
    private Integer actType;
    private int allUsersFlag;

    /**
     * Epoch seconds, as text.
     */
    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getRuleId() {
        return ruleId;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setJourneyId(String journeyId) {
        this.journeyId = journeyId;
    }

    public String getJid() {
        return journeyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(Integer msgStatus) {
        this.msgStatus = msgStatus;
    }

    public ArrayList<InboxActivity> getActivities() {
        return activities;
    }

    public void setActivities(ArrayList<InboxActivity> activities) {
        this.activities = activities;
    }

    /**
     * Copies the activity list into a new list of the wider InboxItem type on each call. The
     * entries are the same objects in the same order, so a popup position indexes the activities
     * directly, and changing the returned list leaves activities untouched.
     */
    public ArrayList<InboxItem> getItems() {
        return new ArrayList<InboxItem>(activities);
    }

    /**
     * The day the message belongs to: "Today", "Yesterday" or its date.
     */
    public String getHeaderTitle() {
        // date must hold decimal epoch seconds, or parseLong throws. The seconds are scaled to
        // milliseconds in long arithmetic, so a date of 86400 becomes 86400000.
        long time = Long.parseLong(date) * 1000;
        // A time at or after the start of today, future times included, gives Today; one from the
        // start of yesterday up to today gives Yesterday; anything older is formatted.
        if (time >= DateUtils.getStartOfTodayMillis()) {
            return "Today";
        } else if (time >= DateUtils.getStartOfYesterdayMillis()) {
            return "Yesterday";
        }
        return DateUtils.formatDate(new Date(time));
    }

    public String getActivityJson() {
        return activityData;
    }

    public void setActivityData(String activityData) {
        this.activityData = activityData;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    /**
     * Unboxes actType, so setActType must first have been given a non-null value.
     */
    public int getActivityType() {
        return actType;
    }

    public void setActType(Integer actType) {
        this.actType = actType;
    }

    public int getAllUsersFlag() {
        return allUsersFlag;
    }

    public void setAllUsersFlag(int allUsersFlag) {
        this.allUsersFlag = allUsersFlag;
    }
}
