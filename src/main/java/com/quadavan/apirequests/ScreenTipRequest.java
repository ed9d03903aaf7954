package com.quadavan.apirequests;

import com.quadavan.activity.JsonUtils;
import com.quadavan.activity.screenTips.pojos.ScreenTipsData;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.utils.ActivityKeys;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a screen tip payload; the tips and their settings are read by the ScreenTipsData
 * constructor from the "data" object.
 */
public class ScreenTipRequest {
    final private String json;

    public ScreenTipRequest(String json) {
        this.json = json;
    }

    /**
     * Never throws: an unparseable string or a missing "data" key leaves an ActivityController
     * with only the fields set before the failure.
     */
    public ActivityController parseScreenTip() {
        ActivityController activity = new ActivityController();

        JSONObject jsonObject = com.quadavan.core.util.JsonUtils.toJsonObject(json);
        if (null != jsonObject) {
            try {
                activity.setActivityType(ActivityKeys.fromKey(JsonUtils.getString(jsonObject, "activityType")));
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                // getJSONObject throws rather than returning null when "data" is missing, so that
                // case reaches the catch below.
                if (null != dataJsonObject) {
                    activity.setActivityId(JsonUtils.getString(dataJsonObject, "id"));
                    activity.setCampaignId(JsonUtils.getString(dataJsonObject, "campaignId"));
                    activity.setAllUsersFlag(JsonUtils.getInt(dataJsonObject, "allUsersFlag"));
                    activity.setMessageId(JsonUtils.getString(dataJsonObject, "messageId"));
                    activity.setJid(JsonUtils.getString(dataJsonObject, "jid"));
                    activity.setScreenTipsData(new ScreenTipsData(dataJsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activity;
    }
}
