package com.quadavan.activity.inappmessage.pojos;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The message file's content: layout (1-10, subType, corner style, close button flag), the
 * background image or colour, the sections, and the folder the images were unpacked to
 * (actDirPath). localizedVariables holds the localized texts by key ("title", "desc", "btn-1",
 * "btn-2"); inboxVariables holds values that replace {{name}} placeholders in any text.
 */
@SuppressWarnings("serial")
public class InAppMessageContent implements Serializable {
    private final String activityId;
    private final String campaignId;
    private final int allUsers;
    private final int layoutType;
    private final int subType;
    private final int cornerType;
    private final int closeButtonFlag;
    private final String backgroundImage;
    private final String backgroundColor;
    private final String assetPath;
    private final ArrayList<Section> sections = new ArrayList<>();
    private final HashMap<String, Object> localizations;
    private final HashMap<String, Object> inboxVariables;

    public InAppMessageContent(JSONObject data) throws JSONException {
        activityId = data.optString("activityId");
        campaignId = data.optString("campaignId");
        allUsers = data.optInt("allUsersFlag");
        // Layout 1 when the file names none.
        layoutType = data.optInt("layoutType", 1);
        subType = data.optInt("subType");
        cornerType = data.optInt("cornerType");
        closeButtonFlag = data.optInt("closeButton");
        backgroundImage = data.optString("backgroundImage");
        // White only when the key is absent.
        backgroundColor = data.optString("backgroundColor", "#FFFFFF");
        assetPath = data.optString("actDirPath");
        // Required: a missing "sections" array throws JSONException and no message is built.
        JSONArray sectionArray = data.getJSONArray("sections");
        for (int i = 0; i < sectionArray.length(); i++) {
            // Sections keep the file's array order; their order field is not used to sort them
            // here.
            sections.add(new Section(sectionArray.getJSONObject(i)));
        }
        // Read as strings and parsed again, so both a nested object and a JSON text string work.
        localizations = toMap(data.optString("localizedVariables"));
        inboxVariables = toMap(data.optString("inboxVariables"));
    }

    /**
     * An empty string gives null, so the message then shows the texts of its elements.
     */
    private static HashMap<String, Object> toMap(String json) throws JSONException {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        // Malformed JSON text throws out of the constructor.
        JSONObject object = new JSONObject(json);
        HashMap<String, Object> map = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Every value is stored as its string form, so numbers and nested objects arrive as
            // JSON text.
            map.put(key, object.get(key).toString());
        }
        return map;
    }

    /**
     * Replaces each {{name}} with the inbox variable of that name; unknown names stay as they are.
     */
    public String resolveText(String text) {
        if (inboxVariables == null) {
            // Without inbox variables the text comes back unchanged.
            return text;
        }
        for (Map.Entry<String, Object> variable : inboxVariables.entrySet()) {
            // Every occurrence is replaced: "You have {{points}} points" with points=20 gives "You
            // have 20 points".
            text = text.replace("{{" + variable.getKey() + "}}", variable.getValue().toString());
        }
        return text;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public int getAllUsers() {
        return allUsers;
    }

    public int getLayoutType() {
        return layoutType;
    }

    public int getSubType() {
        return subType;
    }

    public int getCornerType() {
        return cornerType;
    }

    public int getCloseButtonFlag() {
        return closeButtonFlag;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getAssetPath() {
        return assetPath;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public ArrayList<Section> getSections() {
        return sections;
    }

    /**
     * Null when the file has no localizedVariables.
     */
    public Map<String, Object> getLocalizations() {
        return localizations;
    }
}
