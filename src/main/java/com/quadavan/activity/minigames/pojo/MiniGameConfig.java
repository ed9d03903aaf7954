/*
 * Holds a mini game's settings parsed from a JSON object: name, page URL, a payload for the page,
 * and flags for full screen, mute, close button and corner style. The constructor fills every
 * field through the setters, and the activity reads the values back through the getters, also
 * switching fullScreen on before it builds its layout.
 */
package com.quadavan.activity.minigames.pojo;

import java.io.Serializable;

import org.json.JSONObject;

public class MiniGameConfig implements Serializable {

    private String name = "";
    private String url = "";
    private String payload = "";
    private boolean fullScreen;
    private boolean muted;
    private boolean showCloseButton = false;
    private int cornerStyle;

    /**
     * Reads the page's settings from the activity data; the flags are 1 for on.
     */
    public MiniGameConfig(JSONObject data) {
        // optString gives "" for a missing key and optInt gives 0 for a missing or non-numeric
        // one, so any flag other than 1 is off. For example, {"fullScreen":1,"cornerStyle":1}
        // yields full screen and corner style 1, with muted and showCloseButton false.
        setName(data.optString("name"));
        setUrl(data.optString("url"));
        setPayload(data.optString("payload"));
        setFullScreen(data.optInt("fullScreen") == 1);
        setMuted(data.optInt("muted") == 1);
        setShowCloseButton(data.optInt("showCloseButton") == 1);
        setCornerStyle(data.optInt("cornerStyle"));
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public boolean isShowCloseButton() {
        return showCloseButton;
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
    }

    public int getCornerStyle() {
        return cornerStyle;
    }

    public void setCornerStyle(int cornerStyle) {
        this.cornerStyle = cornerStyle;
    }
}
