package com.quadavan.apirequests;

import com.quadavan.activity.JsonUtils;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activitymanager.ActivityData;
import com.quadavan.core.util.JsonParser;
import com.quadavan.utils.ActivityTypeUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a screen tip payload; the tip's own fields are read by the ScreenTip constructor from the
 * "data" object.
 */
public class ScreenTipRequest {
    final private String json;

    public ScreenTipRequest(String json) {
        this.json = json;
    }

    /**
     * Never throws: an unparseable string or a missing "data" key leaves an ActivityData with only
     * the fields set before the failure.
     */
    public ActivityData parseScreenTip() {
        ActivityData activityManager = new ActivityData();

        JSONObject jsonObject = JsonParser.parse(json);
        if (null != jsonObject) {
            try {
                activityManager.setActivityType(ActivityTypeUtil.toActivityType(JsonUtils.getString(jsonObject, "activityType")));
                JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                // getJSONObject throws rather than returning null when "data" is missing, so that
                // case reaches the catch below.
                if (null != dataJsonObject) {
                    activityManager.setActivityId(JsonUtils.getString(dataJsonObject, "id"));
                    activityManager.setCampaignId(JsonUtils.getString(dataJsonObject, "campaignId"));
                    activityManager.setAllUsersFlag(JsonUtils.getInt(dataJsonObject, "allUsersFlag"));
                    activityManager.setMessageId(JsonUtils.getString(dataJsonObject, "messageId"));
                    activityManager.setJid(JsonUtils.getString(dataJsonObject, "jid"));
                    activityManager.setScreenTip(new ScreenTip(dataJsonObject));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return activityManager;
    }
}
