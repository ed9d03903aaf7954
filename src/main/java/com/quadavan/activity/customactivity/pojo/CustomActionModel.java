package com.quadavan.activity.customactivity.pojo;

import com.quadavan.activity.minigames.pojo.MiniGameConfig;

import org.json.JSONObject;

/**
 * A custom web page's settings: those of a mini game page, plus the full-screen flag as configured,
 * which the page may override for the current orientation.
 */
public class CustomActionModel extends MiniGameConfig {
    private final boolean configuredFullScreen;

    public CustomActionModel(JSONObject data) {
        super(data);
        // Captured at construction, so a later orientation override of the flag does not change
        // it.
        configuredFullScreen = isFullScreen();
    }

    public boolean isConfiguredFullScreen() {
        return configuredFullScreen;
    }
}
