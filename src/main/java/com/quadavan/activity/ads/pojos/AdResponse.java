/*
 * Parses an ad's JSON once in the constructor into one AdContent that holds the image folder and
 * one AdImage per entry of "images". getContent returns that same object each time.
 */
package com.quadavan.activity.ads.pojos;

import com.quadavan.activity.ads.types.AdAction;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * An ad as read from its "ads.txt" file. The images lie in the folder the presenter adds as
 * "actDirPath".
 */
public class AdResponse implements Serializable {
    private final AdContent content = new AdContent();

    public AdResponse(JSONObject data) {
        content.setBasePath(data.optString("actDirPath"));
        ArrayList<AdImage> images = new ArrayList<>();
        JSONArray imageArray = data.optJSONArray("images");
        // A missing "images" array leaves the image list empty instead of failing.
        for (int i = 0; imageArray != null && i < imageArray.length(); i++) {
            JSONObject imageJson = imageArray.optJSONObject(i);
            AdImage image = new AdImage();
            image.setFileName(imageJson.optString("fileName"));
            // Without a "duration" key, the image keeps the duration that a new AdImage starts
            // with.
            image.setDuration(imageJson.optInt("duration", image.getDuration()));
            // The action defaults to NONE. A name that matches no AdAction constant makes valueOf
            // throw IllegalArgumentException, which ends the constructor.
            image.setAction(AdAction.valueOf(imageJson.optString("action", AdAction.NONE.name())));
            image.setClickUrl(imageJson.optString("clickUrl"));
            images.add(image);
        }
        content.setImages(images);
    }

    public AdContent getContent() {
        return content;
    }
}
