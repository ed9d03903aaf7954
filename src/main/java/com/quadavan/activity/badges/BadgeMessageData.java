package com.quadavan.activity.badges;

import com.quadavan.activity.inappmessage.pojos.InAppMessageData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A badge popup: an in-app message read from badges.txt, plus the locale its texts were chosen
 * for, which goes with every badge event.
 */
@SuppressWarnings("serial")
public class BadgeMessageData extends InAppMessageData {
    private final String localeCode;

    public BadgeMessageData(JSONObject data) throws JSONException {
        // The message fields parse first, so a missing "sections" array throws here.
        super(data);
        // Empty when the data has no localeCode, never null.
        localeCode = data.optString("localeCode");
    }

    public String getLocaleCode() {
        return localeCode;
    }
}
