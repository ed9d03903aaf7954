package com.quadavan.activity.tutorials;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;

/**
 * One page of a swipe tutorial: an image or a video from the tutorial's folder. A video may name
 * an image shown when it ends (nextImage) and, with mode 1, offers a replay instead. progressType
 * 1 asks for playback progress reports with the two progress values.
 */
@SuppressWarnings("serial")
public class TutorialUnit implements Serializable {
    private final String type;
    private final String path;
    private final String nextImage;
    private final int mode;
    private final int progressType;
    private final int progressPrimaryValue;
    private final int progressSecondaryValue;

    public TutorialUnit(JSONObject unit, String dirPath) {
        type = unit.optString("type");
        // With dirPath "/t" and path "a.png" this gives "/t/a.png". A missing path still yields
        // the folder plus a separator.
        path = dirPath + File.separator + unit.optString("path");
        String next = unit.optString("nextImage");
        // An absent nextImage stays empty instead of becoming the bare folder path.
        nextImage = TextUtils.isEmpty(next) ? "" : dirPath + File.separator + next;
        // Missing numbers here read as 0, which is neither replay mode nor progress type 1.
        mode = unit.optInt("mode");
        progressType = unit.optInt("progressType");
        progressPrimaryValue = unit.optInt("progressPrimaryValue");
        progressSecondaryValue = unit.optInt("progressSecondaryValue");
    }

    /**
     * Only the exact type "video" counts. Anything else, a missing type included, is shown as an
     * image.
     */
    public boolean isVideo() {
        return "video".equals(type);
    }

    public String getPath() {
        return path;
    }

    public String getNextImage() {
        return nextImage;
    }

    public int getMode() {
        return mode;
    }

    public int getProgressType() {
        return progressType;
    }

    public int getProgressPrimaryValue() {
        return progressPrimaryValue;
    }

    public int getProgressSecondaryValue() {
        return progressSecondaryValue;
    }
}
