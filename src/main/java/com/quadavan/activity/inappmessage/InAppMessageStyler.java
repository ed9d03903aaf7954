package com.quadavan.activity.inappmessage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.quadavan.activity.inappmessage.pojos.InAppMessageContent;
import com.quadavan.activity.inappmessage.pojos.InAppMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Text and colour styling shared by in-app messages, badges and screen tips. Font names are font
 * families ("serif", "sans-serif-condensed" …); text styles are "bold", "italic", "bold_italic"
 * and "underline".
 */
public class InAppMessageStyler {

    /**
     * Sizes are given for a 360 dp wide screen and scale with the device's smallest width, so 18
     * becomes 16 on a 320 dp screen.
     */
    public static float getTextSize(int size, Context context) {
        // Float division keeps fractions; 14 on a 411 dp screen gives about 15.98.
        return size * context.getResources().getConfiguration().smallestScreenWidthDp / 360f;
    }

    /**
     * Keeps the view's current bold/italic style; an empty name leaves the font as it is.
     */
    public static void applyFontStyle(String fontName, TextView textView) {
        if (TextUtils.isEmpty(fontName)) {
            return;
        }
        Typeface current = textView.getTypeface();
        // A null typeface counts as NORMAL.
        textView.setTypeface(Typeface.create(fontName, current == null ? Typeface.NORMAL : current.getStyle()));
    }

    /**
     * Underline replaces the view's text with an underlined copy of text; any other unknown style
     * leaves the view as it is.
     */
    public static void applyTextStyle(String textStyle, TextView textView, String text) {
        // Case is ignored; a null or empty style matches nothing.
        if ("bold".equalsIgnoreCase(textStyle)) {
            // Passing the current typeface keeps the font family and only changes the style.
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        } else if ("italic".equalsIgnoreCase(textStyle)) {
            textView.setTypeface(textView.getTypeface(), Typeface.ITALIC);
        } else if ("bold_italic".equalsIgnoreCase(textStyle)) {
            textView.setTypeface(textView.getTypeface(), Typeface.BOLD_ITALIC);
        } else if ("underline".equalsIgnoreCase(textStyle)) {
            // Replaces whatever text the view held, so text must be the full text to show.
            SpannableString underlined = new SpannableString(text);
            underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), 0);
            textView.setText(underlined);
        }
    }

    /**
     * The far end of a button gradient: the same colour at 70% brightness.
     */
    public static int getGradientColor(String hexColor) {
        float[] hsv = new float[3];
        // parseColor throws IllegalArgumentException for an unknown or malformed colour string.
        Color.colorToHSV(Color.parseColor(hexColor), hsv);
        // Only the value (brightness) changes; hue and saturation stay, so red stays red, just
        // darker.
        hsv[2] = hsv[2] * 0.7f;
        return Color.HSVToColor(hsv);
    }

    /**
     * The message the user acted on, as handed to the host with a deep link.
     */
    public static String buildResponseJson(View contentView, InAppMessageData messageData, int buttonHeight) {
        JSONObject response = new JSONObject();
        InAppMessageContent content = messageData.getContent();
        try {
            response.put("activityId", content.getActivityId());
            response.put("campaignId", content.getCampaignId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return response.toString();
    }
}
