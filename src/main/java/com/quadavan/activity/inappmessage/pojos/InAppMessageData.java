package com.quadavan.activity.inappmessage.pojos;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * An in-app message as built from its activity data: the message file's JSON plus the keys the
 * presenter adds (campaignId, actDirPath, inboxVariables, localizedVariables).
 */
@SuppressWarnings("serial")
public class InAppMessageData implements Serializable {
    private final InAppMessageContent content;

    public InAppMessageData(JSONObject data) throws JSONException {
        // Throws if the JSON lacks "sections" or holds malformed variable text.
        content = new InAppMessageContent(data);
    }

    public InAppMessageContent getContent() {
        return content;
    }
}
