/*
 * Parses one screen tip from its JSON object into the fields that the tip popup and its layout
 * read. Every key is read with org.json's opt methods, so a missing key yields a default instead
 * of an exception. The defaults are empty strings, zero ints and empty lists, or the explicit
 * fallbacks given for size, colour and alphas. Only isTaken can change afterwards: the popup sets
 * it to 1 when the tip is dismissed.
 */
package com.quadavan.activity.screenTips.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One tip of a screen tip activity: its text and look, the screens (activity tags) it belongs to,
 * how it is dismissed (dismissType 0 = tap, shown with a close icon; otherwise also after
 * dismissDelay seconds) and whether it was already taken.
 */
@SuppressWarnings("serial")
public class ScreenTip implements Serializable {
    private final String tipId;
    /**
     * The one mutable field, 0 when the payload lacks it; changing it here does not touch stored
     * data, which the popup rewrites separately.
     */
    private int isTaken;
    private final ArrayList<String> screenNames = new ArrayList<>();
    private final String text;
    private final String textColor;
    private final String fontName;
    private final float textSize;
    private final String textStyle;
    private final String backgroundColor;
    private final float backgroundAlpha;
    private final String tipStyle;
    private final int animationType;
    private final int dismissType;
    private final int dismissDelay;
    private final int shadowEnabled;
    private final String shadowColor;
    private final float shadowAlpha;
    private final ArrayList<Integer> shadowOffset = new ArrayList<>();

    public ScreenTip(JSONObject tip) {
        tipId = tip.optString("tipId");
        isTaken = tip.optInt("isTaken");
        JSONArray names = tip.optJSONArray("screenNames");
        // The null check in the loop condition leaves the list empty when the array is absent,
        // instead of throwing.
        for (int i = 0; names != null && i < names.length(); i++) {
            screenNames.add(names.optString(i));
        }
        text = tip.optString("text");
        textColor = tip.optString("textColor");
        fontName = tip.optString("fontName");
        // These fallbacks apply when the key is missing or not a number: size 14, background
        // "#000000" with alpha 1, and shadow alpha 0.5.
        textSize = (float) tip.optDouble("textSize", 14);
        textStyle = tip.optString("textStyle");
        backgroundColor = tip.optString("backgroundColor", "#000000");
        backgroundAlpha = (float) tip.optDouble("backgroundAlpha", 1);
        tipStyle = tip.optString("tipStyle");
        animationType = tip.optInt("animationType");
        dismissType = tip.optInt("dismissType");
        dismissDelay = tip.optInt("dismissDelay");
        shadowEnabled = tip.optInt("shadowEnabled");
        shadowColor = tip.optString("shadowColor");
        shadowAlpha = (float) tip.optDouble("shadowAlpha", 0.5);
        JSONArray offset = tip.optJSONArray("shadowOffset");
        // Entries that are not numbers become 0, since optInt without a fallback returns 0.
        for (int i = 0; offset != null && i < offset.length(); i++) {
            shadowOffset.add(offset.optInt(i));
        }
    }

    public String getTipId() {
        return tipId;
    }

    public int getIsTaken() {
        return isTaken;
    }

    public void setIsTaken(int isTaken) {
        this.isTaken = isTaken;
    }

    /**
     * Returns the list itself, not a copy, so changes made by callers alter the tip.
     */
    public ArrayList<String> getScreenNames() {
        return screenNames;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getFontName() {
        return fontName;
    }

    public float getTextSize() {
        return textSize;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public String getTipStyle() {
        return tipStyle;
    }

    public int getAnimationType() {
        return animationType;
    }

    public int getDismissType() {
        return dismissType;
    }

    public int getDismissDelay() {
        return dismissDelay;
    }

    public int getShadowEnabled() {
        return shadowEnabled;
    }

    public String getShadowColor() {
        return shadowColor;
    }

    public float getShadowAlpha() {
        return shadowAlpha;
    }

    public ArrayList<Integer> getShadowOffset() {
        return shadowOffset;
    }
}
