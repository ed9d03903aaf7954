package com.quadavan.activity.opinionpoll.pojos;

import java.io.Serializable;

/**
 * One poll option: its label, the number of votes it has, and whether the user chose it.
 */
public class OpinionOption implements Serializable {

    /**
     * Text fields start empty, so callers can read them without a null check. count starts at 0
     * and selected at false.
     */
    private String optionId = "";
    private String text = "";
    private int count;
    private boolean selected;

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
