/*
 * Serializable description of a single image inside an ad. It carries its title, target type,
 * display order, duration, count, file path and name. It also carries the action and click URL
 * taken when it is tapped, a label and an enabled flag. All state is plain fields set and read
 * through accessors, with no checks on the values.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.types.AdAction;
import com.quadavan.activity.ads.types.AdType;

import java.io.Serializable;

public class AdImage implements Serializable {
    private String title;
    private AdType target;
    private int order;
    /**
     * Defaults to 5 until setDuration overrides it.
     */
    private int duration = 5;
    private int count;
    private String path;
    /**
     * A bare file name; the banner pager joins it to the content's base path with "/" to load the
     * bitmap.
     */
    private String fileName;
    private AdAction action;
    private String clickUrl;
    private String label;
    /**
     * Primitive, so it reads false until setEnabled(true) is called.
     */
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public AdType getTarget() {
        return target;
    }

    public void setTarget(AdType target) {
        this.target = target;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public AdAction getAction() {
        return action;
    }

    public void setAction(AdAction action) {
        this.action = action;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
