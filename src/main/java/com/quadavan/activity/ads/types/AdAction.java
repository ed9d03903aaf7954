package com.quadavan.activity.ads.types;

/**
 * What a tap on an ad image does, as the ad file names it in "action": NONE only records the tap,
 * OPEN_URL also opens the image's clickUrl.
 */
public enum AdAction {
    /**
     * The action an image gets when its entry names none.
     */
    NONE,
    OPEN_URL
}
