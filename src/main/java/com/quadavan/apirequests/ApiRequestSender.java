package com.quadavan.apirequests;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.NetworkUtils;
import com.quadavan.utils.PreferenceHelper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Sends activity responses to the backend. A response that cannot be sent (offline or refused)
 * is kept in the ActivityResponses table and sent again by sendPendingRequests after the next
 * authentication. Activity events go through the event store like every other event.
 */
public class ApiRequestSender {

    private final Context context;

    public ApiRequestSender(Context context) {
        this.context = context;
    }

    public void send(JSONObject response) {
        String body = response.toString();
        // Offline responses are stored without trying. Online ones are stored only when the post
        // fails.
        if (NetworkUtils.isNetworkAvailable(context)) {
            post(body, null);
        } else {
            store(body);
        }
    }

    public void sendPendingRequests() {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // rowid is selected so each sent response can delete its own row.
        DatabaseProvider.getDatabase(context).rawQuery("SELECT rowid, ActivityResponse FROM ActivityResponses", -1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                if (rows == null) {
                    return;
                }
                for (ContentValues row : rows) {
                    // One request per stored row. Success deletes the row; failure leaves it for
                    // the next call and never stores a second copy.
                    post(row.getAsString("ActivityResponse"), row.getAsLong("rowid"));
                }
            }
        });
    }

    /**
     * An activity action, recorded as a responded event.
     */
    public void sendEvent(JSONObject event) {
        sendSubTypeEvent(event, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED);
    }

    public void sendSubTypeEvent(JSONObject event, BKProperties.BKEventSubType subType) {
        AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, subType.getValue(),
                (HashMap<String, Object>) JsonUtils.toMap(event), false);
    }

    /**
     * storedRowId is the ActivityResponses row of a pending response (deleted once sent), or null
     * for a new one (stored when it fails).
     */
    private void post(final String body, final Long storedRowId) {
        NetworkClient.execute(new ApiRequestBuilder(context).buildResponseRequest(body), new ResponseCallback() {
            @Override
            public void onResponse(int requestCode, String url, int status, Object response, String error) {
                // A new response is stored on failure, and a stored one is deleted on success. A
                // failed retry stays as it is, and a sent new response needs nothing.
                if (status == 0 && storedRowId != null) {
                    DatabaseProvider.getDatabase(context).delete("ActivityResponses", "rowid = ?",
                            new String[]{String.valueOf(storedRowId)}, -1, null);
                } else if (status != 0 && storedRowId == null) {
                    store(body);
                }
            }
        });
    }

    private void store(String body) {
        ContentValues values = new ContentValues();
        // Tags the response with the Session_Event_ID preference, or "" when unset.
        values.put("SessionID", PreferenceHelper.getInstance(context).getString("Session_Event_ID", ""));
        values.put("ActivityResponse", body);
        DatabaseProvider.getDatabase(context).insert("ActivityResponses", values, -1, null);
    }
}
