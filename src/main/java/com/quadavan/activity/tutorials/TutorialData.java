package com.quadavan.activity.tutorials;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A tutorial as read from tutorials.txt: the pages ("units") of a swipe tutorial, whose files lie
 * in the folder the presenter adds as "actDirPath", or, for an interactive tutorial, the
 * "dimensions" {height, width, x, y} of the screen area it points at.
 */
@SuppressWarnings("serial")
public class TutorialData implements Serializable {
    private final ArrayList<TutorialUnit> units = new ArrayList<>();
    private final int[] dimensions;

    public TutorialData(JSONObject data) {
        String dirPath = data.optString("actDirPath");
        JSONArray unitArray = data.optJSONArray("units");
        // A missing "units" array leaves the list empty, never null.
        for (int i = 0; unitArray != null && i < unitArray.length(); i++) {
            units.add(new TutorialUnit(unitArray.optJSONObject(i), dirPath));
        }
        JSONObject area = data.optJSONObject("dimensions");
        // The presence of "dimensions" alone makes the tutorial interactive. Fields missing inside
        // it read as 0.
        dimensions = area == null ? null
                : new int[]{area.optInt("height"), area.optInt("width"), area.optInt("x"), area.optInt("y")};
    }

    public ArrayList<TutorialUnit> getUnits() {
        return units;
    }

    public boolean isInteractive() {
        return dimensions != null;
    }

    /**
     * height, width, x, y of the area an interactive tutorial points at.
     */
    public int[] getDimensions() {
        // Null for a swipe tutorial, so check isInteractive first.
        return dimensions;
    }
}
