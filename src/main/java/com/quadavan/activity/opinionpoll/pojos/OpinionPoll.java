/*
 * Holds one opinion poll's texts, display flags, chart type and options, and tracks whether the
 * user has picked an option. Its fields are filled one by one through setters, and the page view
 * and chart read them back. Nothing here is derived or validated.
 */
package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An opinion poll as parsed from its payload, plus whether the user has chosen an option.
 */
public class OpinionPoll implements Serializable {

    /**
     * The strings start empty rather than null, so callers such as the page view can call isEmpty
     * on them without a null check, unless a setter is given null.
     */
    private String name = "";
    private String title = "";
    private String thankYouMessage = "";
    private String submitTitle = "";
    private String question = "";
    private boolean allowSkip;
    private boolean fullscreen;
    /**
     * Floating buttons need a taller bottom bar.
     */
    private boolean floatButton;
    private int chartType;
    /**
     * getOptions returns this list itself, not a copy, so selection flags set on its elements are
     * seen through the poll.
     */
    private ArrayList<OpinionOption> options = new ArrayList<>();
    /**
     * Stays false until a caller sets it; the page view ignores submit taps while it is false.
     */
    private boolean answered;

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThankYouMessage() {
        return thankYouMessage;
    }

    public void setThankYouMessage(String thankYouMessage) {
        this.thankYouMessage = thankYouMessage;
    }

    public String getSubmitTitle() {
        return submitTitle;
    }

    public void setSubmitTitle(String submitTitle) {
        this.submitTitle = submitTitle;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isSkipVisible() {
        return allowSkip;
    }

    public void setAllowSkip(boolean allowSkip) {
        this.allowSkip = allowSkip;
    }

    /**
     * The poll frame is full screen when this is true, a dialog otherwise.
     */
    public boolean isTablet() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    public boolean isLargeFont() {
        return floatButton;
    }

    public void setFloatButton(boolean floatButton) {
        this.floatButton = floatButton;
    }

    /**
     * @return a PollGraphTypes.GraphType value: 0 bar, 1 pie
     */
    public int getChartType() {
        return chartType;
    }

    public void setChartType(int chartType) {
        this.chartType = chartType;
    }

    public ArrayList<OpinionOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<OpinionOption> options) {
        this.options = options;
    }

    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
