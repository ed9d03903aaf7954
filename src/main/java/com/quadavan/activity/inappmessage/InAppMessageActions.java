package com.quadavan.activity.inappmessage;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.quadavan.AppState;
import com.quadavan.activity.inappmessage.pojos.InAppMessageData;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Runs the action of a message or badge button. The element's actionValue is the URL to open,
 * the deep link handed to the app's activity callback, or the text to share. Dismiss has nothing
 * to run here: the host closes the message once the action is performed. The host and message
 * are not needed by any action.
 */
public class InAppMessageActions {
    /**
     * Values between these are action types this class does not run; perform ignores them, as it
     * does DISMISS.
     */
    public static final int ACTION_DISMISS = 1;
    public static final int ACTION_OPEN_URL = 2;
    public static final int ACTION_DEEP_LINK = 3;
    public static final int ACTION_SHARE = 7;

    private final Context context;
    private final SectionElement element;

    /**
     * activityConfig and messageData are accepted but not kept.
     */
    public InAppMessageActions(Context context, SectionElement element, SurveyActivityConfig activityConfig,
                               InAppMessageData messageData) {
        this.context = context;
        this.element = element;
    }

    /**
     * lastActionJson describes the message; its keys go to the app with a deep link. actType is
     * the activity type value reported with it.
     */
    public void perform(int action, String lastActionJson, int actType) {
        if (action == ACTION_OPEN_URL) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(element.getActionValue()));
            // Lets the start work from a non-Activity context, where Android otherwise refuses to
            // start an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                BKUtilLogger.showErrorLog("bk_test", "No app can open " + element.getActionValue(), e);
            }
        } else if (action == ACTION_DEEP_LINK) {
            HashMap<String, Object> params = new HashMap<>();
            // Unparseable JSON still sends the deep link, just without the message keys.
            try {
                JSONObject response = new JSONObject(lastActionJson);
                Iterator<String> keys = response.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    params.put(key, response.get(key));
                }
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Invalid action json", e);
            }
            // Put last, so a "deepLink" key from the message JSON is overwritten.
            params.put("deepLink", element.getActionValue());
            // With no callback registered the deep link goes nowhere.
            if (AppState.getInstance().activityCallback != null) {
                AppState.getInstance().activityCallback.quadaVanActivityPerformedActionWithParams(BKActivityTypes.parse(actType), params);
            }
        } else if (action == ACTION_SHARE) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, element.getActionValue());
            // A null title lets the system use its default chooser title.
            Intent chooser = Intent.createChooser(share, null);
            // Same reason as for opening a URL: the context need not be an Activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
