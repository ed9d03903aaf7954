package com.quadavan.activity.ads.types;

/**
 * Kind of an ad campaign, as the ad file names it in "type".
 */
public enum AdType {
    BANNER,
    CUSTOM,
    FULLSCREEN
}
