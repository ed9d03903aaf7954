/*
 * Converts a ratings payload string into an ActivityController carrying RatingDetails, and turns
 * the user's rating into a request object. parseRatings reads the string given to the constructor
 * and attaches the RatingDetails that toJson later reads back. toJson also sends the user rating
 * and comments, which parseRatings leaves untouched, so they hold whatever was set on
 * RatingDetails between the two calls.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activity.JsonUtils;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a raw ratings activity payload into ActivityController and builds the ratings response request.
 */
public class RatingsRequest {
    /**
     * Raw payload, read only by parseRatings; the no-argument constructor leaves it null and suits
     * toJson alone.
     */
    private String json;

    public RatingsRequest() {

    }

    public RatingsRequest(String jsonValue) {
        json = jsonValue;
    }

    /**
     * The top-level and identifier fields throw JSONException to the caller; errors in the ratings
     * settings below are only logged, so the caller then gets a RatingDetails with whatever was
     * set before the failure. RatingDetails holds each setting under its view-side name.
     */
    public ActivityController parseRatings() throws JSONException {
        ActivityController activity = new ActivityController();
        RatingDetails ratings = new RatingDetails();
        JSONObject jsonRoot = new JSONObject(json);
        BKActivityTypes activityType = ActivityKeys.fromKey(JsonUtils.getString(jsonRoot, "activityType"));
        activity.setActivityType(activityType);
        // A missing "data" key throws JSONException and a non-object value throws
        // ClassCastException, both outside the try below, so they reach the caller.
        JSONObject dataJSONObject = (JSONObject) jsonRoot.get("data");
        String activityId = JsonUtils.getString(dataJSONObject,"id");
        String campaignID = JsonUtils.getString(dataJSONObject,"campaignId");
        int allUsersFlag = JsonUtils.getInt(dataJSONObject,"allUsersFlag");
        String jid = JsonUtils.getString(dataJSONObject,"jid");
        activity.setActivityId(activityId);
        activity.setCampaignId(campaignID);
        activity.setAllUsersFlag(allUsersFlag);
        activity.setJid(jid);
        activity.setMessageId(JsonUtils.getString(dataJSONObject,"messageId"));
        // The payload's "name" becomes the rating title.
        String title = JsonUtils.getString(dataJSONObject,"name");
        String description = JsonUtils.getString(dataJSONObject,"description");
        String feedbackLabel = JsonUtils.getString(dataJSONObject,"feedbackLabel");
        String submitTitle = JsonUtils.getString(dataJSONObject,"submitTitle");
        try {
            int allowSkip = JsonUtils.getIntValue(dataJSONObject,"allowSkip");
            boolean isFullscreen = JsonUtils.getBoolean(dataJSONObject,"fullscreen");
            boolean isFloatButton = JsonUtils.getBoolean(dataJSONObject,"floatButton");


            String ratingType = JsonUtils.getString(dataJSONObject,"ratingType");
            // An empty ratingType defaults to 1, while "3" gives 3; a non-numeric value throws
            // NumberFormatException, which the catch below only logs.
            int ratingTypeInt = (TextUtils.isEmpty(ratingType)) ? 1 : Integer.parseInt(ratingType);

            String strRateAppstore = JsonUtils.getString(dataJSONObject, "allowAppStore");
            // Empty means 0; only a value of exactly 1 later marks the app store as allowed.
            int allowAppStore = (TextUtils.isEmpty(strRateAppstore))?0:Integer.parseInt(strRateAppstore);

            String strRateAppStoreRate = JsonUtils.getString(dataJSONObject, "appStoreMinRate");
            // Empty means 0, so no minimum rate is set from the payload.
            int appStoreRate = (TextUtils.isEmpty(strRateAppStoreRate))?0:Integer.parseInt(strRateAppStoreRate);

            String strYesBtnLabel = JsonUtils.getString(dataJSONObject, "yesBtnLabel");
            String strNoBtnLabel = JsonUtils.getString(dataJSONObject, "noBtnLabel");
            String strRedirectLabel = JsonUtils.getString(dataJSONObject, "redirectLabel");
            int yesBtnPosition = JsonUtils.getInt(dataJSONObject, "yesBtnPosition");

            String isFeedbackRequiredStr = JsonUtils.getString(dataJSONObject, "isFeedbackRequired");
            // Empty means 0; only exactly 1 marks feedback as required.
            int isFeedbackRequired = (TextUtils.isEmpty(isFeedbackRequiredStr)) ? 0: Integer.parseInt(isFeedbackRequiredStr);

            // Every setter on ratings runs after all the reads above, so a failure in any of them,
            // such as a non-numeric ratingType, leaves RatingDetails with none of these settings,
            // the title included, even though the title was read before the try.
            ratings.setMaxValue(JsonUtils.getInt(dataJSONObject,"max"));
            ratings.setMinValue(JsonUtils.getInt(dataJSONObject,"min"));
            ratings.setMaxLabel(JsonUtils.getString(dataJSONObject,"maxLabel"));
            ratings.setMinLabel(JsonUtils.getString(dataJSONObject,"minLabel"));
            ratings.setThankYouMessage(JsonUtils.getString(dataJSONObject,"thankyou_message"));
            ratings.setFeedbackRate(JsonUtils.getInt(dataJSONObject,"feedbackRate"));

            ratings.setTitle(title);
            ratings.setSubmitTitle(description);
            // Only an allowSkip of exactly 1 allows skipping; 0 or any other value forbids it.
            ratings.setSkipAllowed(allowSkip == 1);
            ratings.setFullscreen(isFullscreen);
            ratings.setFloatButton(isFloatButton);
            ratings.setFeedbackLabel(feedbackLabel);
            ratings.setRatingType(ratingTypeInt);
            ratings.setAppStoreMinRate(appStoreRate);
            ratings.setSubmitTitle(submitTitle);
            ratings.setYesButtonLabel(strYesBtnLabel);
            ratings.setNoButtonLabel(strNoBtnLabel);
            ratings.setYesButtonPosition(yesBtnPosition);
            ratings.setRedirectionText(strRedirectLabel);
            ratings.setFeedbackRequired(isFeedbackRequired == 1);
            ratings.setAppStoreAllowed(allowAppStore == 1);

        }catch (Exception e){
            BKUtilLogger.showErrorLog("bk_test"," Ratings Parse exception="+e.getMessage());
        }
        activity.setRatingDetails(ratings);
        return activity;
    }

    /**
     * Only JSONException is caught and printed, and the object is returned with the keys put so
     * far. org.json's put removes a key whose value is null, so a null id or comment leaves that
     * key out of the request.
     */
    public JSONObject toJson(ActivityController activity) {
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            requestJson.put("activityId", activity.getActivityId());
            // The type is always the ratings constant, whatever type the activity was parsed with.
            requestJson.put("activityType", BKActivityTypes.ACTIVITY_RATINGS.getValue());
            requestJson.put("campaignId", activity.getCampaignId());
            requestJson.put("allUsersFlag", activity.getAllUsersFlag());
            // jid is sent only when it is non-null and non-empty.
            if (!TextUtils.isEmpty(activity.getJid())) {
                requestJson.put("jid", activity.getJid());
            }

            JSONObject platformObject = new JSONObject();
            platformObject.put("platform", DeviceInfo.PLATFORM);
            platformObject.put("version", DeviceInfo.getOsVersion());
            platformObject.put("deviceName", DeviceInfo.getDeviceName());
            requestJson.put("platform", platformObject);

            JSONObject responsesObject = new JSONObject();
            // Assumes getRatingDetails is set, as parseRatings always does; a null one throws
            // NullPointerException, which this catch does not handle.
            responsesObject.put("rating_value", activity.getRatingDetails().getUserRating());
            responsesObject.put("rating_feedback", activity.getRatingDetails().getComments());
            // rating_type echoes the parsed ratingType, which is 1 when the payload left it empty.
            responsesObject.put("rating_type", activity.getRatingDetails().getRatingType());
            requestJson.put("responses", responsesObject);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestJson;
    }
}
