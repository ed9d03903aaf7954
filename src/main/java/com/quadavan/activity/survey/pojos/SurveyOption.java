/*
 * Holds one answer option as a mutable bean with public fields and plain accessors: display text,
 * image URL and alternate text, checked and visible flags, order, weight, rank and index, label
 * and hint, and an exclusive flag. It carries two separate string keys, identifier and id, each
 * with its own getter and setter; neither is derived from the other.
 */
package com.quadavan.activity.survey.pojos;

import java.io.Serializable;

/**
 * This class represents a possible survey option
 *
 */
public class SurveyOption implements Serializable {
    
    /**
     * These string fields start as empty strings, while label and hint start as null until they
     * are set.
     */
    public String	text			= "";
    public String	imageUrl		= "";
    public String	altText			= "";
    public String   identifier = "";
    public boolean  checked        = false;
    public boolean    visible  = false;
    /**
     * order and weight have no initialiser, so they start at 0 and 0.0.
     */
    public int order;
    public float weight;
    /**
     * Package-private, so code outside this package reaches it only through isExclusive and
     * setExclusive.
     */
    boolean exclusive = false;
    private String label;
    private String hint;

    /**
     * index and rank start at 0 and id at the empty string; no setter checks range or uniqueness.
     */
    private int index = 0;
    private int rank = 0;
    private String id = "";

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRank() {
        return rank;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getText() {
        return text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getAltText() {
        return altText;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isExclusive() {
        return exclusive;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

}
