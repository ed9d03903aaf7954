/*
 * Parses an activity payload along one of two paths. Survey, opinion poll, ratings, trivia and
 * screen tips are passed whole to their own request classes, which build the controller
 * themselves. Every other type is built here from the "data" object: first the shared identifiers,
 * then exactly one type model. A JSONException, whether from malformed JSON or from a missing
 * "activityType" or "data", is logged and yields null, and an unknown type key also yields null.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.ads.pojos.AdResponse;
import com.quadavan.activity.badges.BadgeMessageData;
import com.quadavan.activity.customactivity.pojo.CustomActionModel;
import com.quadavan.activity.inappmessage.pojos.InAppMessageData;
import com.quadavan.activity.minigames.pojo.MiniGameConfig;
import com.quadavan.activity.tutorials.TutorialData;
import com.quadavan.apirequests.OpinionPollRequest;
import com.quadavan.apirequests.RatingsRequest;
import com.quadavan.apirequests.ScreenTipRequest;
import com.quadavan.apirequests.SurveyRequest;
import com.quadavan.apirequests.TriviaActivityParser;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns {"activityType":"code","data":{...}} into an {@link ActivityController}, handing the JSON to
 * the request class of its type.
 */
public class ActivityParser {

    /**
     * @return the activity, or null when the JSON or its type cannot be read
     */
    public static ActivityController parse(String json) {
        try {
            JSONObject root = new JSONObject(json);
            // getString throws when "activityType" is absent, which lands in the catch. An unknown
            // code makes fromKey return null.
            BKActivityTypes type = ActivityKeys.fromKey(root.getString("activityType"));
            if (type == null) {
                return null;
            }
            // Each listed case returns, so any other type falls out of this switch into the
            // generic path below; no default case is needed.
            switch (type) {
                case ACTIVITY_SURVEY:
                    return new SurveyRequest(json).parseSurvey();
                case ACTIVITY_OPINION_POLL:
                    return new OpinionPollRequest(json).parseOpinionPoll();
                case ACTIVITY_RATINGS:
                    return new RatingsRequest(json).parseRatings();
                case ACTIVITY_TRIVIA:
                    return new TriviaActivityParser(json).parseActivity();
                case ACTIVITY_SCREEN_TIPS:
                    return new ScreenTipRequest(json).parseScreenTip();
            }
            // The other types keep their model in one object read from the data.
            JSONObject data = root.getJSONObject("data");
            ActivityController activity = new ActivityController();
            activity.setActivityType(type);
            // The nested optString lets "id" win, then "activityId", then an empty string. For
            // example, {"activityId":"a7"} yields "a7".
            activity.setActivityId(data.optString("id", data.optString("activityId")));
            activity.setCampaignId(data.optString("campaignId"));
            activity.setMessageId(data.optString("messageId"));
            // optInt gives 0 when the key is absent, and the optString calls give an empty string,
            // so missing identifiers never throw here.
            activity.setAllUsersFlag(data.optInt("allUsersFlag"));
            activity.setJid(data.optString("jid"));
            switch (type) {
                case ACTIVITY_IN_APP_MESSAGE:
                    activity.setInAppMessage(new InAppMessageData(data));
                    break;
                case ACTIVITY_BADGES:
                    BadgeMessageData badge = new BadgeMessageData(data);
                    activity.setBadge(badge);
                    // One object fills both slots, so badge readers and in-app message readers
                    // share the same instance.
                    activity.setInAppMessage(badge);
                    break;
                case ACTIVITY_TUTORIAL:
                    activity.setTutorial(new TutorialData(data));
                    break;
                case ACTIVITY_WEB_COMPONENT:
                    activity.setCustomAction(new CustomActionModel(data));
                    break;
                case ACTIVITY_MINI_GAMES:
                    activity.setMiniGameConfig(new MiniGameConfig(data));
                    break;
                // Every type not listed above gets an AdResponse, whatever its actual kind.
                default:
                    // banner, custom and full-screen ads
                    activity.setAdResponse(new AdResponse(data));
            }
            return activity;
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Activity can't be parsed", e);
            return null;
        }
    }
}
