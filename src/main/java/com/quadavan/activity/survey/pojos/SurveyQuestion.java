/*
 * Holds one survey question as a mutable bean: title, subtitle, description, hint and prompt text,
 * a question type, a list of options, a position, a skippable flag, a duration and an answered
 * flag. The survey layout's pagination reads isAnswered to choose each question's dot colour.
 */
package com.quadavan.activity.survey.pojos;

import com.quadavan.activity.survey.SurveyTypes;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * This class represents a single question in a survey. Including possible answers
 *
 */
public class SurveyQuestion implements Serializable {

    public String title = "";
    public String subtitle = "";
    public String description = "";
    public SurveyTypes.QuestionType type;
    /**
     * Stays null until setOptions runs, because neither the declaration nor the constructor
     * creates a list. getOptions hands back the stored list itself, so changes made through it
     * alter this question.
     */
    public ArrayList<SurveyOption> options;
    public String hint = "";
    /**
     * Private and false by default; only setAnswered changes it.
     */
    private boolean answered;
    public String prompt;
    public int position;
    public boolean skippable;
    /**
     * Has a setter but no getter here, so it is read through the public field.
     */
    public int duration;
    private String questionId = "";

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Sets prompt to the empty string instead of null; position, skippable and duration get the
     * same values Java would give them anyway.
     */
    public SurveyQuestion() {
        position = 0;
        prompt = "";
        skippable = false;
        duration = 0;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public SurveyTypes.QuestionType getType() {
        return type;
    }

    public void setType(SurveyTypes.QuestionType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<SurveyOption> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<SurveyOption> options) {
        this.options = options;
    }


    public boolean isAnswered() {
        return answered;
    }

    public void setAnswered(boolean answered) {
        this.answered = answered;
    }
}
