package com.quadavan.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.text.TextUtils;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.util.CoreUtils;

import java.util.List;

/**
 * Keys and small rules shared by the activity code. An activity is known by the key
 * "activityId_campaignId".
 */
public final class ActivityKeys {

    /**
     * buildKey("12", "34") gives "12_34".
     */
    public static final String KEY_SEPARATOR = "_";

    private ActivityKeys() {
    }

    public static String buildKey(String activityId, String campaignId) {
        return activityId + KEY_SEPARATOR + campaignId;
    }

    /**
     * Activity files go to external storage only when the app has not asked for app memory
     * (option bkStorageAppMemory).
     */
    public static boolean isExternalStorageEnabled(Context context) {
        // The option defaults to true when not set, so external storage stays off unless the app
        // turns it off.
        return !PreferenceHelper.getInstance(context).getBoolean("bkStorageAppMemory", true);
    }

    public static boolean canUseExternalStorage(Context context) {
        // All three must hold: the option, mounted media and the storage permission; the cheap
        // preference check runs first.
        return isExternalStorageEnabled(context)
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && CoreUtils.hasStoragePermission(context);
    }

    /**
     * Types whose content is a downloaded file rather than the stored JSON.
     */
    public static boolean requiresStorage(int activityType) {
        // Types not listed here use the stored JSON.
        BKActivityTypes type = BKActivityTypes.parse(activityType);
        return type == BKActivityTypes.ACTIVITY_IN_APP_MESSAGE || type == BKActivityTypes.ACTIVITY_TUTORIAL
                || type == BKActivityTypes.ACTIVITY_BADGES || type == BKActivityTypes.ACTIVITY_TRIVIA
                || type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD
                || type == BKActivityTypes.ACTIVITY_FULLSCREEN_AD;
    }

    /**
     * Banner types are placed in the host's own layout, not presented in an activity screen.
     */
    public static boolean isBannerType(BKActivityTypes type) {
        return type == BKActivityTypes.ACTIVITY_BANNER_AD || type == BKActivityTypes.ACTIVITY_CUSTOM_AD;
    }

    /**
     * @param typeCode the numeric type code as text
     * @return the type, or null when the text is no known code
     */
    public static BKActivityTypes fromKey(String typeCode) {
        try {
            // Surrounding spaces are allowed, so " 7 " parses; null text or non-numbers give null.
            return BKActivityTypes.parse(Integer.parseInt(typeCode.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    public static String joinTags(List<String> tags) {
        // ["a", "b"] gives "a,b" and an empty list gives ""; commas inside tags are not escaped.
        return TextUtils.join(",", tags);
    }

    public static int[] toIntArray(List<Integer> values) {
        int[] array = new int[values.size()];
        for (int i = 0; i < array.length; i++) {
            // Unboxing throws on a null element.
            array[i] = values.get(i);
        }
        return array;
    }

    /**
     * A pagination dot; the current page gets a wider border.
     */
    public static Drawable createCircleDrawable(int fillColor, int strokeColor, boolean current) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(fillColor);
        // The stroke widths are pixels, not dp.
        drawable.setStroke(current ? 4 : 2, strokeColor);
        return drawable;
    }
}
