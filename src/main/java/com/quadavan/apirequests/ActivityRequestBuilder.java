/*
 * Builds the JSON body of an activity response. The body holds the activity's id, numeric type,
 * campaign, all-users flag and optional jid, plus a platform object with the OS version and device
 * name, and the caller's responses object as given.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activitymanager.ActivityController;
import com.quadavan.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the response request of a web activity (mini game): the activity header plus the
 * responses the page handed over.
 */
public class ActivityRequestBuilder {

    public ActivityRequestBuilder() {

    }

    public JSONObject build(ActivityController activity, JSONObject responses) throws JSONException {
        JSONObject requestJson = new JSONObject();
        requestJson.put("activityId", activity.getActivityId());
        // getActivityType must return a type here or getValue throws; the numeric code from
        // BKActivityTypes is what gets sent.
        requestJson.put("activityType", activity.getActivityType().getValue());
        requestJson.put("campaignId", activity.getCampaignId());
        requestJson.put("allUsersFlag", activity.getAllUsersFlag());
        // The jid key is left out when the value is null or empty, rather than being sent blank.
        if (!TextUtils.isEmpty(activity.getJid())) {
            requestJson.put("jid", activity.getJid());
        }

        JSONObject platformObject = new JSONObject();
        platformObject.put("platform", DeviceInfo.PLATFORM);
        platformObject.put("version", DeviceInfo.getOsVersion());
        platformObject.put("deviceName", DeviceInfo.getDeviceName());
        requestJson.put("platform", platformObject);

        requestJson.put("responses", responses);
        return requestJson;
    }
}
