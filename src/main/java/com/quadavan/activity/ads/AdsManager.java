package com.quadavan.activity.ads;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quadavan.activity.ads.pojos.AdImage;
import com.quadavan.activity.ads.types.AdAction;
import com.quadavan.activity.customactivity.CustomActionEvents;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the banner views on screen by type and tag, so a second request for the same type and tag
 * gets the same view, and stops them.
 */
public class AdsManager {
    /**
     * Static, so the views outlive the screen that made them until one of the stop methods removes
     * them.
     */
    private static final HashMap<String, BKBannerPagerView> bannerViews = new HashMap<>();

    private static String key(BKActivityTypes type, String tag) {
        // A null tag becomes the text "null", so every untagged request of a type shares one key.
        return type.getValue() + ":" + tag;
    }

    static void addBannerView(BKActivityTypes type, String tag, BKBannerPagerView view) {
        // put replaces an earlier view under the same key without stopping it.
        bannerViews.put(key(type, tag), view);
    }

    public static BKBannerPagerView getBannerView(BKActivityTypes type, String tag) {
        return bannerViews.get(key(type, tag));
    }

    public static void stopAd(View adView) {
        // The cast is reached only when the view was found in the map, which holds only
        // BKBannerPagerView. A view that is not in the map is left running.
        if (bannerViews.values().remove(adView)) {
            ((BKBannerPagerView) adView).stop();
        }
    }

    public static void stopBannerAds() {
        stopAds(BKActivityTypes.ACTIVITY_BANNER_AD);
    }

    public static void stopCustomAds() {
        stopAds(BKActivityTypes.ACTIVITY_CUSTOM_AD);
    }

    public static void stopAllAds() {
        stopAds(null);
    }

    /**
     * Stops the views of the given type, or all of them when type is null.
     */
    private static void stopAds(BKActivityTypes type) {
        Iterator<Map.Entry<String, BKBannerPagerView>> it = bannerViews.entrySet().iterator();
        while (it.hasNext()) {
            BKBannerPagerView view = it.next().getValue();
            if (type == null || view.getActivityModel().getActivityType() == type) {
                view.stop();
                // Removal goes through the iterator, so the map is not changed under the loop.
                it.remove();
            }
        }
    }

    /**
     * Records a tap on an ad image as the ad's response and carries out the image's action.
     */
    static void performAction(Context context, ActivityController activityModel, AdImage adImage) {
        // The response is recorded for every tap, before the action and whether or not the action
        // opens a URL.
        CustomActionEvents.sendRespondedEvent(CustomActionEvents.createActionMap(activityModel));
        if (adImage.getAction() == AdAction.OPEN_URL) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adImage.getClickUrl()));
            // NEW_TASK is needed because the context may be a view's context rather than an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
