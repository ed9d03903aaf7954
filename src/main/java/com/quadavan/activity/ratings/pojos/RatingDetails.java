package com.quadavan.activity.ratings.pojos;

import java.io.Serializable;

/**
 * Holds one rating prompt's content and display options. It is Serializable; instances are only
 * passed within one build.
 */
public class RatingDetails implements Serializable {
    /**
     * Text fields start as empty strings rather than null, so views can set them as text without a
     * null check. The setters do not keep that guarantee: passing null stores null.
     */
    public String imageUrl = "";
    public String title = "";
    public String feedbackLabel = "";
    public String comments = "";
    public String submitTitle = "";
    public String thankYouMessage = "";
    public String yesButtonLabel = "";
    public String noButtonLabel = "";
    public String redirectionText = "";
    /**
     * The ints below are plain values with no range check here.
     */
    public int ratingType;
    public int appStoreMinRate;
    public int userRating;
    public int feedbackRate;
    public int yesButtonPosition;
    /**
     * The slider's bounds and labels and the step are private and reachable only through
     * accessors. The public fields above can also be written directly, which bypasses any setter.
     */
    private int minValue;
    private int maxValue;
    private boolean skipAllowed = false;
    private boolean floatButton;
    private boolean fullscreen;
    /**
     * fullscreenLayout chooses the layout mode in the rating views: false gives a dialog-sized
     * layout, true gives a full-screen one.
     */
    private boolean fullscreenLayout;
    private int step;
    /**
     * Unlike the text fields, minLabel and maxLabel have no default and stay null until set.
     */
    private String minLabel;
    private String maxLabel;
    /**
     * These three flags default to false, so each stays off unless it is set explicitly.
     */
    public boolean optionSelected = false;
    public boolean feedbackRequired = false;
    public boolean appStoreAllowed = false;

    /**
     * @return the redirectionText
     */
    public String getRedirectionText() {
        return redirectionText;
    }

    /**
     * @param redirectionText to set
     */
    public void setRedirectionText(String redirectionText) {
        this.redirectionText = redirectionText;
    }

    /**
     * @param yesButtonLabel the yesButtonLabel to set
     */
    public void setYesButtonLabel(String yesButtonLabel) {
        this.yesButtonLabel = yesButtonLabel;
    }

    /**
     * @param noButtonLabel the noButtonLabel to set
     */
    public void setNoButtonLabel(String noButtonLabel) {
        this.noButtonLabel = noButtonLabel;
    }

    /**
     * @return the yesButtonPosition
     */
    public int getYesButtonPosition() {
        return yesButtonPosition;
    }

    /**
     * @param yesButtonPosition the yesButtonPosition to set
     */
    public void setYesButtonPosition(int yesButtonPosition) {
        this.yesButtonPosition = yesButtonPosition;
    }

    /**
     * @param feedbackRate the feedbackRate to set
     */
    public void setFeedbackRate(int feedbackRate) {
        this.feedbackRate = feedbackRate;
    }

    /**
     * @return feedbackRate
     */
    public int getFeedbackRate() {
        return feedbackRate;
    }

    /**
     * @param thankYouMessage the thankYouMessage to set
     */
    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public String getThankYouMessage() {
        return thankYouMessage;
    }

    /**
     * @param minValue the minValue to set
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }

    /**
     * @return the minValue
     */
    public int getMinValue() {
        return minValue;
    }

    /**
     * @param maxValue the maxValue to set
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * @return the maxValue
     */
    public int getMaxValue() {
        return maxValue;
    }

    /**
     * @param imageUrl the imageUrl to set
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the ratingType
     */
    public int getRatingType() {
        return ratingType;
    }

    /**
     * @param ratingType the ratingType to set
     */
    public void setRatingType(int ratingType) {
        this.ratingType = ratingType;
    }

    /**
     * @return the appStoreMinRate
     */
    public int getAppStoreMinRate() {
        return appStoreMinRate;
    }

    /**
     * @param appStoreMinRate the appStoreMinRate to set
     */
    public void setAppStoreMinRate(int appStoreMinRate) {
        this.appStoreMinRate = appStoreMinRate;
    }

    /**
     * @return the feedbackLabel
     */
    public String getFeedbackLabel() {
        return feedbackLabel;
    }

    /**
     * @param feedbackLabel the feedbackLabel to set
     */
    public void setFeedbackLabel(String feedbackLabel) {
        this.feedbackLabel = feedbackLabel;
    }

    /**
     * @return submitTitle
     */
    public String getSubmitTitle() {
        return submitTitle;
    }

    /**
     * @param submitTitle the submitTitle to set
     */
    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }

    /**
     * @return the userRating
     */
    public int getUserRating() {
        return userRating;
    }

    /**
     * @param userRating the userRating to set
     */
    public void setUserRating(int userRating) {
        this.userRating = userRating;
    }

    /**
     * @return the comments
     */
    public String getComments() {
        return comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(String comments) {
        this.comments = comments;
    }

    /**
     * @return the feedbackRequired
     */
    public boolean isFeedbackRequired() {
        return feedbackRequired;
    }

    /**
     * @param feedbackRequired the feedbackRequired to set
     */
    public void setFeedbackRequired(boolean feedbackRequired) {
        this.feedbackRequired = feedbackRequired;
    }

    /**
     * @return the appStoreAllowed
     */
    public boolean isAppStoreAllowed() {
        return appStoreAllowed;
    }

    /**
     * @param appStoreAllowed the appStoreAllowed to set
     */
    public void setAppStoreAllowed(boolean appStoreAllowed) {
        this.appStoreAllowed = appStoreAllowed;
    }

    /**
     * @return the optionSelected
     */
    public boolean isOptionSelected() {
        return optionSelected;
    }

    /**
     * @param optionSelected the optionSelected to set
     */
    public void setOptionSelected(boolean optionSelected) {
        this.optionSelected = optionSelected;
    }

    /**
     * @return skipAllowed
     */
    public boolean isSkipAllowed() {
        return skipAllowed;
    }

    /**
     * @param skipAllowed the skipAllowed to set
     */
    public void setSkipAllowed(boolean skipAllowed) {
        this.skipAllowed = skipAllowed;
    }

    /**
     * @return fullscreen
     */
    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * @param fullscreen the fullscreen to set
     */
    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * @return fullscreenLayout
     */
    public boolean isFullscreenLayout() {
        return fullscreenLayout;
    }

    /**
     * @param fullscreenLayout the fullscreenLayout to set
     */
    public void setFullscreenLayout(boolean fullscreenLayout) {
        this.fullscreenLayout = fullscreenLayout;
    }

    /**
     * @return floatButton
     */
    public boolean isFloatButton() {
        return floatButton;
    }

    /**
     * @param floatButton the floatButton to set
     */
    public void setFloatButton(boolean floatButton) {
        this.floatButton = floatButton;
    }

    /**
     * @return step
     */
    public int getStep() {
        return step;
    }

    /**
     * @param step the step to set
     */
    public void setStep(int step) {
        this.step = step;
    }

    /**
     * @return minLabel
     */
    public String getMinLabel() {
        return minLabel;
    }

    /**
     * @param minLabel the minLabel to set
     */
    public void setMinLabel(String minLabel) {
        this.minLabel = minLabel;
    }

    /**
     * @return maxLabel
     */
    public String getMaxLabel() {
        return maxLabel;
    }

    /**
     * @param maxLabel the maxLabel to set
     */
    public void setMaxLabel(String maxLabel) {
        this.maxLabel = maxLabel;
    }
}
