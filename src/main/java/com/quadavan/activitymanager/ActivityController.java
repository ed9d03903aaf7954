/*
 * Holds one parsed activity: the identifiers shared by every type and one model slot per activity
 * type, with plain getters and setters that perform no checks. ActivityParser fills the
 * identifiers and the type, then sets only the slot for that type and leaves the rest null. A
 * badge is the exception and fills both badge and inAppMessage. BKActivity reads the type to pick
 * a view, and reads the id and campaign to record status and build the presenting key. BKActivity
 * also puts this object into its saved instance state, so every model held here must serialize, or
 * saving the screen throws.
 */
package com.quadavan.activitymanager;

import com.quadavan.activity.ads.pojos.AdResponse;
import com.quadavan.activity.badges.BadgeMessageData;
import com.quadavan.activity.customactivity.pojo.CustomActionModel;
import com.quadavan.activity.inappmessage.pojos.InAppMessageData;
import com.quadavan.activity.minigames.pojo.MiniGameConfig;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.screenTips.pojos.ScreenTipsData;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.tutorials.TutorialData;

import java.io.Serializable;

/**
 * One parsed activity: its identifiers and the model of its type. It travels to the host screen
 * as an Intent extra, so everything it holds must be Serializable.
 */
public class ActivityController implements Serializable {

    /**
     * On the parser's generic path this comes from "id", or else "activityId". Together with
     * campaignId it forms the ActivityKeys.buildKey key that BKActivity removes from
     * presentingActivities when it closes.
     */
    private String activityId;
    private String campaignId;
    private String messageId;
    private String jid;
    /**
     * Read with optInt, so it is 0 when the payload lacks it. BKActivity sends it as the
     * "allUsers" event parameter.
     */
    private int allUsersFlag;
    /**
     * Decides which model slot below is meaningful and which view BKActivity builds. It stays null
     * until a setter runs.
     */
    private BKActivityTypes activityType;
    /**
     * Each model slot is null unless activityType is its type, so readers must pick the slot that
     * matches activityType.
     */
    private Survey survey;
    private OpinionPoll opinionPoll;
    private RatingDetails ratingDetails;
    private TriviaQuestion triviaQuestion;
    private ScreenTipsData screenTipsData;
    private InAppMessageData inAppMessage;
    /**
     * A badge activity stores the same object here and in inAppMessage, so code that reads
     * inAppMessage also sees badges.
     */
    private BadgeMessageData badge;
    /**
     * Set for every type that reaches the parser's default branch.
     */
    private AdResponse adResponse;
    private TutorialData tutorial;
    private CustomActionModel customAction;
    private MiniGameConfig miniGameConfig;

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

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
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

    /**
     * Setting the type does not check that the matching model slot is filled; the parser sets both
     * together.
     */
    public void setActivityType(BKActivityTypes activityType) {
        this.activityType = activityType;
    }

    public Survey getSurvey() {
        return survey;
    }

    public void setSurvey(Survey survey) {
        this.survey = survey;
    }

    public OpinionPoll getOpinionPoll() {
        return opinionPoll;
    }

    public void setOpinionPoll(OpinionPoll opinionPoll) {
        this.opinionPoll = opinionPoll;
    }

    public RatingDetails getRatingDetails() {
        return ratingDetails;
    }

    public void setRatingDetails(RatingDetails ratingDetails) {
        this.ratingDetails = ratingDetails;
    }

    public TriviaQuestion getTriviaQuestion() {
        return triviaQuestion;
    }

    public void setTriviaQuestion(TriviaQuestion triviaQuestion) {
        this.triviaQuestion = triviaQuestion;
    }

    public ScreenTipsData getScreenTipsData() {
        return screenTipsData;
    }

    public void setScreenTipsData(ScreenTipsData screenTipsData) {
        this.screenTipsData = screenTipsData;
    }

    public InAppMessageData getInAppMessage() {
        return inAppMessage;
    }

    public void setInAppMessage(InAppMessageData inAppMessage) {
        this.inAppMessage = inAppMessage;
    }

    public BadgeMessageData getBadge() {
        return badge;
    }

    public void setBadge(BadgeMessageData badge) {
        this.badge = badge;
    }

    public AdResponse getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(AdResponse adResponse) {
        this.adResponse = adResponse;
    }

    /**
     * Null for any activity that is not a tutorial. BKTutorialView dereferences it without a
     * check, so it may be called only for ACTIVITY_TUTORIAL.
     */
    public TutorialData getTutorial() {
        return tutorial;
    }

    public void setTutorial(TutorialData tutorial) {
        this.tutorial = tutorial;
    }

    public CustomActionModel getCustomAction() {
        return customAction;
    }

    public void setCustomAction(CustomActionModel customAction) {
        this.customAction = customAction;
    }

    public MiniGameConfig getMiniGameConfig() {
        return miniGameConfig;
    }

    public void setMiniGameConfig(MiniGameConfig miniGameConfig) {
        this.miniGameConfig = miniGameConfig;
    }
}
