package com.quadavan.activity.survey.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A survey as parsed from its payload, plus the paging state kept while it is on screen. Trivia
 * extends it and reads the same settings under its own names.
 */
public class Survey implements Serializable {

    public ArrayList<SurveyQuestion> questions;
    /**
     * These default to empty strings, so the getters return null only if a setter was given null.
     */
    private String title = "";
    private String thankYouMessage = "";
    private String description = "";
    private boolean allowSkip;
    private boolean fullScreen;
    /**
     * Floating buttons: rounded buttons with padding around them and a taller bottom bar.
     */
    private boolean floatButton;
    /**
     * Also written by setTitleShown, and read by both isResuming and isResumed.
     */
    private boolean started;
    /**
     * This one index backs both getCurrentPage/setCurrentPage and getCurrentIndex/setCurrentIndex,
     * so either pair moves the same position.
     */
    private int currentPage;
    /**
     * setCompactLayout writes this field too, so a compact layout reads back as orientation
     * locked.
     */
    private boolean orientationLocked;

    public ArrayList<SurveyQuestion> getQuestions() {
        return questions;
    }

    public void setQuestions(ArrayList<SurveyQuestion> questions) {
        this.questions = questions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThankYouText() {
        return thankYouMessage;
    }

    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The survey description; trivia keeps another value under getDescription.
     */
    public String getDescriptionText() {
        return description;
    }

    /**
     * Writes the same field as setDescription.
     */
    public void setDescriptionText(String description) {
        this.description = description;
    }

    public boolean isSkipVisible() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * The views size their content for the full-screen frame when this is true.
     */
    public boolean isTablet() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setFloatButton(boolean floatButton) {
        this.floatButton = floatButton;
    }

    /**
     * All six style getters below return floatButton, so they can never differ from each other.
     */
    public boolean isRoundedStyle() {
        return floatButton;
    }

    public boolean isRounded() {
        return floatButton;
    }

    public boolean isRoundedButton() {
        return floatButton;
    }

    public boolean isPaddingEnabled() {
        return floatButton;
    }

    public boolean isBottomLayoutExtended() {
        return floatButton;
    }

    public boolean isBottomLayoutExpanded() {
        return floatButton;
    }

    /**
     * True once the questions were shown, so a rebuilt view goes back to the saved page.
     */
    public boolean isResuming() {
        return started;
    }

    public boolean isResumed() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getCurrentIndex() {
        return currentPage;
    }

    public void setCurrentIndex(int currentIndex) {
        this.currentPage = currentIndex;
    }

    public boolean isOrientationLocked() {
        return orientationLocked;
    }

    public void setOrientationLocked(boolean orientationLocked) {
        this.orientationLocked = orientationLocked;
    }

    /**
     * Shares orientationLocked with setOrientationLocked; the last call of either wins.
     */
    public void setCompactLayout(boolean compactLayout) {
        this.orientationLocked = compactLayout;
    }

    /**
     * Trivia shows its title with the questions, so this marks it started.
     */
    public void setTitleShown(boolean titleShown) {
        this.started = titleShown;
    }
}
