package com.quadavan.inbox.pojos;

import com.quadavan.core.util.JsonUtils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One activity of an inbox message. It is an InboxMessage, whose activity fields it fills, as that
 * is the form in which ActivityPresenter reads an inbox activity.
 */
public class InboxActivity extends InboxMessage implements InboxItem {
    private Integer actStatus;
    private ArrayList<String> tags;

    public Integer getActStatus() {
        return actStatus;
    }

    public void setActStatus(Integer actStatus) {
        this.actStatus = actStatus;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    /**
     * The activity's name from its stored data.
     */
    @Override
    public String getLabel() {
        // When toJsonObject gives null the label is empty. A JSON without name also gives an empty
        // string, since optString defaults to it.
        JSONObject data = JsonUtils.toJsonObject(getActivityJson());
        return data == null ? "" : data.optString("name");
    }
}
