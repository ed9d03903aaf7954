package com.quadavan.activity.ratings.pojos;

import java.io.Serializable;

/**
 * Holds one rating prompt's content and display options. It is Serializable, so field names and
 * types form part of its serialized form; renaming or retyping a field breaks reading back
 * previously serialized instances.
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
     * The rating bounds and the user's rating are plain ints with no range check here. Nothing in
     * this class enforces minRating <= userRating <= maxRating.
     */
    public int maxRating;
    public int minRating;
    public int userRating;
    public int displayOrder;
    public int ratingScale;
    /**
     * Heights, timeout, minLabel and maxLabel are private and reachable only through accessors. The
     * public fields above can also be written directly, which bypasses any setter.
     */
    private int headerHeight;
    private int feedbackHeight;
    private boolean redirectionEnabled = false;
    private boolean showHeader;
    private boolean showRedirection;
    /**
     * showFeedback chooses the layout mode in the rating views: false gives a dialog-sized layout,
     * true gives a full-screen one.
     */
    private boolean showFeedback;
    private int timeout;
    /**
     * Unlike the text fields, minLabel and maxLabel have no default and stay null until set.
     */
    private String minLabel;
    private String maxLabel;
    /**
     * The skip, submit and close flags default to false, so each control stays off unless the flag
     * is set explicitly.
     */
    public boolean skipEnabled = false;
    public boolean submitEnabled = false;
    public boolean closeEnabled = false;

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
     * @return the ratingScale
     */
    public int getRatingScale() {
        return ratingScale;
    }

    /**
     * @param ratingScale the ratingScale to set
     */
    public void setRatingScale(int ratingScale) {
        this.ratingScale = ratingScale;
    }

    /**
     * @param displayOrder the displayOrder to set
     */
    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * @return displayOrder
     */
    public int getDisplayOrder() {
        return displayOrder;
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
     * @param headerHeight the headerHeight to set
     */
    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    /**
     * @return the headerHeight
     */
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * @param feedbackHeight the feedbackHeight to set
     */
    public void setFeedbackHeight(int feedbackHeight) {
        this.feedbackHeight = feedbackHeight;
    }

    /**
     * @return the feedbackHeight
     */
    public int getFeedbackHeight() {
        return feedbackHeight;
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
     * @return the maxRating
     */
    public int getMaxRating() {
        return maxRating;
    }

    /**
     * @param maxRating the maxRating to set
     */
    public void setMaxRating(int maxRating) {
        this.maxRating = maxRating;
    }

    /**
     * @return the minRating
     */
    public int getMinRating() {
        return minRating;
    }

    /**
     * @param minRating the minRating to set
     */
    public void setMinRating(int minRating) {
        this.minRating = minRating;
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
     * @return the submitEnabled
     */
    public boolean isSubmitEnabled() {
        return submitEnabled;
    }

    /**
     * @param submitEnabled the submitEnabled to set
     */
    public void setSubmitEnabled(boolean submitEnabled) {
        this.submitEnabled = submitEnabled;
    }

    /**
     * @return the closeEnabled
     */
    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    /**
     * @param closeEnabled the closeEnabled to set
     */
    public void setCloseEnabled(boolean closeEnabled) {
        this.closeEnabled = closeEnabled;
    }

    /**
     * @return the skipEnabled
     */
    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    /**
     * @param skipEnabled the skipEnabled to set
     */
    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    /**
     * @return redirectionEnabled
     */
    public boolean isRedirectionEnabled() {
        return redirectionEnabled;
    }

    /**
     * @param redirectionEnabled the redirectionEnabled to set
     */
    public void setRedirectionEnabled(boolean redirectionEnabled) {
        this.redirectionEnabled = redirectionEnabled;
    }

    /**
     * @return showRedirection
     */
    public boolean isShowRedirection() {
        return showRedirection;
    }

    /**
     * @param showRedirection the showRedirection to set
     */
    public void setShowRedirection(boolean showRedirection) {
        this.showRedirection = showRedirection;
    }

    /**
     * @return showFeedback
     */
    public boolean isShowFeedback() {
        return showFeedback;
    }

    /**
     * @param showFeedback the showFeedback to set
     */
    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    /**
     * @return showHeader
     */
    public boolean isShowHeader() {
        return showHeader;
    }

    /**
     * @param showHeader the showHeader to set
     */
    public void setShowHeader(boolean showHeader) {
        this.showHeader = showHeader;
    }

    /**
     * @return timeout
     */
    public int getTimeout() {
        return timeout;
    }

    /**
     * @param timeout the timeout to set
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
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
