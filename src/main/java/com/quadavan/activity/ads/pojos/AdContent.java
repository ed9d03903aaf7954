/*
 * Serializable holder for one ad's content: its id, name, type, tags, visibility, images, link,
 * base path, total, locale and texts. It is filled through setters and read through getters. Some
 * fields, such as the texts, type, link and timeout, have setters here but no getters. Images are
 * kept as AdImage entries, which are Serializable too. Each image's file name is meant to be
 * resolved against basePath.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.types.AdType;

import java.io.Serializable;
import java.util.ArrayList;

public class AdContent implements Serializable {
    private String adId;
    private String name;
    private AdType type;
    private boolean forced;
    private ArrayList<String> tags;
    private boolean visible;
    /**
     * Null until setImages; getImages hands back this same list rather than a copy, so caller
     * edits show up here.
     */
    private ArrayList<AdImage> images;
    private String link;
    private String basePath;
    private int total;
    private String locale;
    /**
     * Starts as an empty string, as does secondaryText, so both are non-null unless a caller sets
     * null.
     */
    private String primaryText = "";

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    private String secondaryText = "";

    /**
     * Defaults to 5 until setTimeoutSeconds is called.
     */
    private int timeoutSeconds = 5;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setType(AdType type) {
        this.type = type;
    }

    public void setTimeoutSeconds(int timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
    }

    public void setForced(boolean forced) {
        this.forced = forced;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }

    public boolean getVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public ArrayList<AdImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<AdImage> images) {
        this.images = images;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getBasePath() {
        return basePath;
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }
}
