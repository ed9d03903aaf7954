package com.quadavan.activity.screenTips.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A screen tip activity: its tips ("screentips"), whether tips are matched to screens by name
 * (showOnEveryScreen 1) and, otherwise, whether they come in sequence (displayOrder 0) or at
 * random. The activity data is kept as stored so a taken tip can be written back.
 */
@SuppressWarnings("serial")
public class ScreenTipsData implements Serializable {
    private final ArrayList<ScreenTip> screenTips = new ArrayList<>();
    private final int showOnEveryScreen;
    private final int displayOrder;
    private final String activityData;

    public ScreenTipsData(JSONObject data) {
        // A missing screentips array gives an empty tip list.
        JSONArray tips = data.optJSONArray("screentips");
        for (int i = 0; tips != null && i < tips.length(); i++) {
            screenTips.add(new ScreenTip(tips.optJSONObject(i)));
        }
        // Both read 0 when absent. Tips are then not matched by screen and are shown in sequence.
        showOnEveryScreen = data.optInt("showOnEveryScreen");
        displayOrder = data.optInt("displayOrder");
        // A snapshot taken now. Later changes to data or to the parsed tips do not reach this
        // string.
        activityData = data.toString();
    }

    public ArrayList<ScreenTip> getScreenTips() {
        return screenTips;
    }

    public int getShowOnEveryScreen() {
        return showOnEveryScreen;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getActivityData() {
        return activityData;
    }
}
