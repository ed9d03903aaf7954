package com.quadavan.pushnotifications;

import android.content.Context;
import android.os.Bundle;

import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opens what a tapped push points at: the "bk" JSON (as the push delivered it, or under "bundle"
 * as the tap hands it on) names the inbox message msgId, whose activity is then shown.
 */
public class PushNotificationHandler {

    public void handle(Bundle payload, Context context) {
        // If "bk" is present, its value is used even when it is null; "bundle" is then not tried.
        String bk = payload.containsKey("bk") ? payload.getString("bk") : payload.getString("bundle");
        if (bk == null) {
            BKUtilLogger.showErrorLog("bk", "Not a BK push: " + payload);
            return;
        }
        try {
            // optString gives "" for a missing msgId, so the empty check covers both cases.
            String msgId = new JSONObject(bk).optString("msgId");
            if (msgId.isEmpty()) {
                BKUtilLogger.showErrorLog("bk", "Push without msgId: " + bk);
                return;
            }
            InboxManager.create(context).retrievePushMessage(context, msgId);
        } catch (JSONException e) {
            // Malformed JSON is logged and the tap is dropped without an exception.
            BKUtilLogger.showErrorLog("bk", "Invalid push payload: " + bk, e);
        }
    }
}
