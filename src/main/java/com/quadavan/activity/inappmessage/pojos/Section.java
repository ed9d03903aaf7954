package com.quadavan.activity.inappmessage.pojos;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One horizontal band of a message: its place in the layout (order), its share of the message
 * height in percent, and its elements from left to right.
 */
@SuppressWarnings("serial")
public class Section implements Serializable {
    private final int order;
    private final double heightPercent;
    private final ArrayList<SectionElement> elements = new ArrayList<>();

    public Section(JSONObject section) {
        // A missing order reads as 0.
        order = section.optInt("order");
        // A missing height gives 0 percent.
        heightPercent = section.optDouble("heightPercent", 0);
        JSONArray elementArray = section.optJSONArray("elements");
        // Without "elements" the section is empty rather than an error.
        if (elementArray != null) {
            for (int i = 0; i < elementArray.length(); i++) {
                elements.add(new SectionElement(elementArray.optJSONObject(i)));
            }
        }
    }

    public int getOrder() {
        return order;
    }

    public double getHeightPercent() {
        return heightPercent;
    }

    public ArrayList<SectionElement> getElements() {
        return elements;
    }
}
