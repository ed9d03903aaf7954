package com.quadavan.activity.badges;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Turns Badges rows into the maps handed to the app. Keys: id, desc, image (the local image
 * path), activityName, title, tags, status, campaignName, and "at" (the achieved time) only for a
 * badge that has been achieved.
 */
public class BadgeUtils {

    /**
     * One map per row, in the rows' order; an empty list gives an empty result.
     */
    public static List<HashMap<String, Object>> getBadgeList(Context context, ArrayList<ContentValues> badges) {
        List<HashMap<String, Object>> badgeList = new ArrayList<>();
        for (ContentValues badge : badges) {
            HashMap<String, Object> badgeMap = new HashMap<>();
            badgeMap.put("id", badge.getAsString("badgeId"));
            badgeMap.put("desc", badge.getAsString("badgeDesc"));
            badgeMap.put("image", badge.getAsString("badgeImageName"));
            badgeMap.put("activityName", badge.getAsString("name"));
            badgeMap.put("title", badge.getAsString("title"));
            badgeMap.put("tags", badge.getAsString("tags"));
            // Kept as an Integer rather than a String; a missing column puts null.
            badgeMap.put("status", badge.getAsInteger("status"));
            badgeMap.put("campaignName", badge.getAsString("campaignName"));
            Long achievedTime = badge.getAsLong("achievedTime");
            // A missing, null or zero time means not achieved, so "at" is left out rather than set
            // to 0.
            if (achievedTime != null && achievedTime > 0) {
                badgeMap.put("at", achievedTime);
            }
            badgeList.add(badgeMap);
        }
        return badgeList;
    }
}
