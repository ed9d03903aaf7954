/*
 * Holds one element of a message section, parsed once from its JSON object in the constructor.
 * Every field is final and has only a getter, so an element cannot change after parsing. The same
 * fields serve images, texts and buttons, and the fields a type does not use keep their defaults.
 */
package com.quadavan.activity.inappmessage.pojos;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One element of a message section: type 1 image, 2 title, 3 description text, 4 button. Sizes
 * and margins are percentages of the section. A button carries the action it runs (actionType,
 * actionValue), how the response is recorded (reactionType for messages, buttonType for badges)
 * and which localized label it shows (buttonIndex 0 = "btn-1").
 */
@SuppressWarnings("serial")
public class SectionElement implements Serializable {
    private final int type;
    private final int buttonIndex;
    private final String text;
    private final String imageName;
    private final String elementId;
    private final int actionType;
    private final String actionValue;
    private final int reactionType;
    private final int buttonType;
    private final double heightPercent;
    private final double widthPercent;
    private final double leftMargin;
    private final double rightMargin;
    private final double topMargin;
    private final double bottomMargin;
    private final String textColor;
    private final int fontSize;
    private final String fontStyle;
    private final String textStyle;
    private final String backgroundColor;
    private final int gradientFlag;

    public SectionElement(JSONObject element) {
        // optInt gives 0 when "type" is missing, and 0 is none of the four element types.
        type = element.optInt("type");
        buttonIndex = element.optInt("buttonIndex");
        // Strings come from optString, so a missing key gives an empty string, not null, and
        // callers can test with isEmpty.
        text = element.optString("text");
        imageName = element.optString("imageName");
        elementId = element.optString("elementId");
        // actionType is matched against the InAppMessageActions codes. The default of 0 matches
        // none of them, so perform does nothing for such a button.
        actionType = element.optInt("actionType");
        actionValue = element.optString("actionValue");
        reactionType = element.optInt("reactionType");
        buttonType = element.optInt("buttonType");
        // Sizes and margins default to 0 when missing. optDouble also accepts whole numbers and
        // numeric strings, so 25 and "25" both give 25.0.
        heightPercent = element.optDouble("heightPercent", 0);
        widthPercent = element.optDouble("widthPercent", 0);
        leftMargin = element.optDouble("leftMargin", 0);
        rightMargin = element.optDouble("rightMargin", 0);
        topMargin = element.optDouble("topMargin", 0);
        bottomMargin = element.optDouble("bottomMargin", 0);
        textColor = element.optString("textColor");
        // Without "fontSize" the text uses 14. InAppMessageStyler.getTextSize scales it from a 360
        // dp width, giving about 12.4 on a 320 dp screen.
        fontSize = element.optInt("fontSize", 14);
        fontStyle = element.optString("fontStyle");
        textStyle = element.optString("textStyle");
        backgroundColor = element.optString("backgroundColor");
        // The flag is read from the key "gradient", not "gradientFlag", and defaults to 0.
        gradientFlag = element.optInt("gradient");
    }

    public int getType() {
        return type;
    }

    public int getButtonIndex() {
        return buttonIndex;
    }

    public String getText() {
        return text;
    }

    public String getImageName() {
        return imageName;
    }

    public String getElementId() {
        return elementId;
    }

    public int getActionType() {
        return actionType;
    }

    public String getActionValue() {
        return actionValue;
    }

    public int getReactionType() {
        return reactionType;
    }

    public int getButtonType() {
        return buttonType;
    }

    public double getHeightPercent() {
        return heightPercent;
    }

    public double getWidthPercent() {
        return widthPercent;
    }

    public double getLeftMargin() {
        return leftMargin;
    }

    public double getRightMargin() {
        return rightMargin;
    }

    public double getTopMargin() {
        return topMargin;
    }

    public double getBottomMargin() {
        return bottomMargin;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getFontSize() {
        return fontSize;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getTextStyle() {
        return textStyle;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getGradientFlag() {
        return gradientFlag;
    }
}
