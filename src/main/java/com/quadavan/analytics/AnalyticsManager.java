/*
 * Records analytics sessions and events as Analytics rows and posts the closed ones to the events
 * endpoint. startSession creates the session row and arms a main-looper timer that calls
 * dispatchEvents every dispatchInterval. createEvent and the close methods add and close rows
 * under the current sessionId, and endSession closes whatever is still open and dispatches once
 * more. dispatchEvents queries the closed rows, toJson groups them into one body per dispatch, and
 * send posts it, deleting the rows before the post or after a success. The shared dispatching flag
 * lets one dispatch run at a time.
 */
package com.quadavan.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.AppState;
import com.quadavan.BKPayloadException;
import com.quadavan.BKProperties;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.database.DatabaseAdapter;
import com.quadavan.database.DatabaseProvider;
import com.quadavan.database.DbCallback;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sessions and events, kept in the Analytics table until they are sent to the events endpoint.
 * A session is the row whose EventID is its SessionID; State is 0 while a row is open and 1 once
 * it is closed, and only closed rows are sent. Sent rows are deleted.
 */
public class AnalyticsManager {

    /**
     * EventType value that marks a session row rather than an event row; toJson reads the
     * session's times from such rows.
     */
    private static final String SESSION = "session";
    private static AnalyticsManager instance;

    private final Context context;
    private final DatabaseAdapter database;
    /**
     * Bound to the main looper, so the dispatch timer runs on the main thread whichever thread
     * started the session.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reschedules itself: each run dispatches, then posts itself again after the current
     * dispatchInterval. The loop keeps going until endSession removes it; startSession and
     * setDispatchInterval remove it and post it anew.
     */
    private final Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            dispatchEvents(null, false);
            handler.postDelayed(this, dispatchInterval);
        }
    };
    /**
     * Null while no session runs, which makes createEvent refuse events and endSession do nothing.
     * row() copies it into every new row.
     */
    private String sessionId;
    /**
     * Milliseconds between timed dispatches; 60000 is one minute.
     */
    private long dispatchInterval = 60000;
    /**
     * Set when a dispatch starts. It is cleared when the query finds no rows, when building the
     * body throws JSONException, or when the server replies. While it is set, a new dispatchEvents
     * call reports false at once instead of reading the same rows again.
     */
    private boolean dispatching;

    private AnalyticsManager(Context context) {
        // Keeping the application context means the singleton holds no reference to the caller's
        // Activity.
        this.context = context.getApplicationContext();
        database = DatabaseProvider.getDatabase(this.context);
    }

    /**
     * Synchronized so that concurrent first calls create a single instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    /**
     * Opens a new session and starts the interval dispatch.
     */
    public void startSession() {
        // A fresh random id for each session; the session row uses it as both its SessionID and
        // its EventID.
        sessionId = UUID.randomUUID().toString();
        // The session row has sub type 0 and no name, data or location; row() stores its data as
        // "{}".
        database.insert("Analytics", row(sessionId, SESSION, 0, null, null, null), -1, null);
        // Removing the pending timer first keeps only one timer queued when startSession is called
        // twice.
        handler.removeCallbacks(dispatchTask);
        handler.postDelayed(dispatchTask, dispatchInterval);
    }

    /**
     * Closes the session, every event still open in it, and sends them.
     */
    public void endSession() {
        if (sessionId == null) {
            return;
        }
        // Stops the timer; the dispatch at the end of this method takes the place of the next
        // timed one.
        handler.removeCallbacks(dispatchTask);
        ContentValues values = closedValues();
        // A single update closes the session row and every event of the session still at State 0,
        // all with the same EndTime.
        database.update("Analytics", "SessionID = ? AND State = 0", new String[]{sessionId}, values, -1, null);
        // Cleared before dispatching, so createEvent rejects new events from here on.
        sessionId = null;
        dispatchEvents(null, false);
    }

    /**
     * Closes the sessions that an earlier run left open, so they are sent.
     */
    public void flush() {
        // Excludes the running session, so its open rows stay open. With no session running, a
        // placeholder id is bound so the single ? still has a value.
        String current = sessionId == null ? "" : sessionId;
        database.update("Analytics", "SessionID != ? AND State = 0", new String[]{current}, closedValues(), -1, null);
    }

    /**
     * Stores an event of the running session. The id ends with $c, $p or $i for custom, page
     * view and in-app purchase events. createSession keeps the event open until it is closed.
     */
    public String createEvent(String eventName, BKProperties.BKEventType eventType, int eventSubType,
                              HashMap<String, Object> eventData, boolean createSession) {
        // createEvent returns null both when no session runs and when the payload is rejected, so
        // the caller gets no id to close later.
        if (sessionId == null) {
            BKUtilLogger.showErrorLog("bk", "No session is running.");
            return null;
        }
        Object[] data;
        try {
            // data[0] is the event's JSON text and data[1] its location; row() stores them in the
            // String and Location columns.
            data = JsonUtils.buildEventData(eventData, eventType);
        } catch (BKPayloadException e) {
            BKUtilLogger.showErrorLog("bk", "Payload invalid. Please refer documentation.");
            return null;
        }
        // For example, a page-view event gets an id of the form "<uuid>$p"; event types without a
        // case get no suffix.
        String eventId = UUID.randomUUID().toString() + suffix(eventType);
        ContentValues values = row(eventId, eventType.name(), eventSubType, eventName, (String) data[0], (String) data[1]);
        // Without createSession the event is inserted already closed (State 1, EndTime now) and
        // goes out with the next dispatch. With createSession the caller must later close it with
        // the returned id, unless endSession closes it first.
        if (!createSession) {
            values.putAll(closedValues());
        }
        database.insert("Analytics", values, -1, null);
        // The rule engine sees the event only once it is initialized; an event without a name is
        // reported by its type name.
        RuleEngine ruleEngine = AppState.getInstance().ruleEngine;
        if (ruleEngine != null && ruleEngine.isInitialized()) {
            ruleEngine.onEvent(eventName == null ? eventType.name() : eventName, (String) data[0]);
        }
        return eventId;
    }

    public void closeEvent(String eventId) {
        // The State = 0 guard makes closing happen once: a second call, or a call after
        // endSession, changes nothing and the first EndTime is kept.
        database.update("Analytics", "EventID = ? AND State = 0", new String[]{eventId}, closedValues(), -1, null);
    }

    /**
     * Closes the event with the data built by JsonUtils.buildEventData, which replaces its data.
     */
    public void closeEventWithData(String eventId, Object[] eventData) {
        ContentValues values = closedValues();
        // Overwrites the stored data. The location is replaced only when one was built, so a null
        // location leaves the old value.
        values.put("String", (String) eventData[0]);
        if (eventData[1] != null) {
            values.put("Location", (String) eventData[1]);
        }
        database.update("Analytics", "EventID = ? AND State = 0", new String[]{eventId}, values, -1, null);
    }

    public void closeEventWithRating(String eventId, int rating) {
        ContentValues values = closedValues();
        // Replaces the data with an object holding only the rating; for example, rating 4 is
        // stored as {"rating":4}.
        values.put("String", "{\"rating\":" + rating + "}");
        database.update("Analytics", "EventID = ? AND State = 0", new String[]{eventId}, values, -1, null);
    }

    public void setDispatchInterval(long intervalMillis) {
        // Re-arming the timer makes the new interval apply at once while a session runs; otherwise
        // the next startSession uses it.
        dispatchInterval = intervalMillis;
        if (sessionId != null) {
            handler.removeCallbacks(dispatchTask);
            handler.postDelayed(dispatchTask, dispatchInterval);
        }
    }

    /**
     * Sends every closed row, grouped by session, and deletes them once the server took them, or
     * at once when clearEvents is set. The callback gets true when rows were sent.
     */
    public void dispatchEvents(final BKDispatchCallback callback, final boolean clearEvents) {
        // When a dispatch is already running or there is no network, the callback gets false and
        // nothing is read.
        if (dispatching || !NetworkUtils.isNetworkAvailable(context)) {
            report(callback, false);
            return;
        }
        dispatching = true;
        // Each closed row gets a SubType column. For rows whose EventType equals the bound custom
        // type name, it is the eventSubType that EventMap maps to the row's EventName, when there
        // is one; otherwise it is the stored EventSubType.
        database.rawQuery("SELECT a.*, COALESCE((SELECT m.eventSubType FROM EventMap m WHERE m.eventName = a.EventName"
                + " AND a.EventType = ? LIMIT 1), a.EventSubType) AS SubType FROM Analytics a WHERE a.State = 1",
                new String[]{BKProperties.BKEventType.BK_EVENT_CUSTOM.name()}, -1, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
                // With no closed rows, the flag is released and the callback gets false.
                if (rows == null || rows.isEmpty()) {
                    dispatching = false;
                    report(callback, false);
                    return;
                }
                send(rows, callback, clearEvents);
            }
        });
    }

    private void send(final ArrayList<ContentValues> rows, final BKDispatchCallback callback, final boolean clearEvents) {
        String body;
        try {
            body = toJson(rows).toString();
        } catch (JSONException e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            dispatching = false;
            report(callback, false);
            return;
        }
        // With clearEvents the rows are deleted before the post, so they are gone even if the
        // request does not succeed. Without it they stay until a reply with status 0.
        if (clearEvents) {
            deleteRows(rows);
        }
        NetworkClient.execute(new ApiRequestBuilder(context).buildEventsRequest(body), new ResponseCallback() {
            @Override
            public void onResponse(int requestCode, String url, int status, Object response, String error) {
                BKUtilLogger.showInfoLog("bk_test", "events dispatched: " + status);
                // Only status 0 counts as sent. Any other status keeps the rows, so the next
                // dispatch sends them again.
                if (status == 0 && !clearEvents) {
                    deleteRows(rows);
                }
                dispatching = false;
                report(callback, status == 0);
            }
        });
    }

    private void deleteRows(ArrayList<ContentValues> rows) {
        // Deletes by EventID and State = 1, with one delete call per row that was sent.
        for (ContentValues row : rows) {
            database.delete("Analytics", "EventID = ? AND State = 1", new String[]{row.getAsString("EventID")}, -1, null);
        }
    }

    /**
     * {"sessions":[{sessionId, startTime, endTime, events:[{eventId, name, type, subType, data,
     * startTime, endTime, location}]}]}; times in milliseconds. A session's own times come once it
     * has ended; custom events take the sub type the server mapped to their name.
     */
    private JSONObject toJson(ArrayList<ContentValues> rows) throws JSONException {
        // LinkedHashMap keeps the sessions in the order their first rows came from the query.
        Map<String, JSONObject> sessions = new LinkedHashMap<>();
        for (ContentValues row : rows) {
            String sessionId = row.getAsString("SessionID");
            JSONObject session = sessions.get(sessionId);
            if (session == null) {
                session = new JSONObject().put("sessionId", sessionId).put("events", new JSONArray());
                sessions.put(sessionId, session);
            }
            // A session row gives only the session's times and adds no event entry. Events of a
            // session that is still running go out without session times, because its open row is
            // not queried.
            if (SESSION.equals(row.getAsString("EventType"))) {
                session.put("startTime", Long.parseLong(row.getAsString("StartTime")));
                session.put("endTime", Long.parseLong(row.getAsString("EndTime")));
                continue;
            }
            JSONObject event = new JSONObject();
            event.put("eventId", row.getAsString("EventID"));
            event.put("name", row.getAsString("EventName"));
            event.put("type", row.getAsString("EventType"));
            // Uses the SubType column built by the query, not the stored EventSubType.
            event.put("subType", Integer.parseInt(row.getAsString("SubType")));
            // The stored data must be JSON object text; row() stores "{}" when there was none.
            event.put("data", new JSONObject(row.getAsString("String")));
            event.put("startTime", Long.parseLong(row.getAsString("StartTime")));
            event.put("endTime", Long.parseLong(row.getAsString("EndTime")));
            event.put("location", row.getAsString("Location"));
            session.getJSONArray("events").put(event);
        }
        JSONArray array = new JSONArray();
        for (JSONObject session : sessions.values()) {
            array.put(session);
        }
        return new JSONObject().put("sessions", array);
    }

    private ContentValues row(String eventId, String type, int subType, String name, String data, String location) {
        ContentValues values = new ContentValues();
        values.put("SessionID", sessionId);
        values.put("EventID", eventId);
        values.put("EventType", type);
        // Stored as text; toJson reads it back through the query's SubType column with
        // Integer.parseInt.
        values.put("EventSubType", String.valueOf(subType));
        values.put("EventName", name);
        values.put("String", data == null ? "{}" : data);
        values.put("Location", location);
        values.put("StartTime", String.valueOf(System.currentTimeMillis()));
        // "0" marks a row that has not ended yet; closedValues replaces it with the closing time.
        values.put("EndTime", "0");
        values.put("State", 0);
        return values;
    }

    private ContentValues closedValues() {
        ContentValues values = new ContentValues();
        // Serves both as the update that closes rows and, merged into a new row, as the way
        // createEvent inserts an event that is already closed.
        values.put("EndTime", String.valueOf(System.currentTimeMillis()));
        values.put("State", 1);
        return values;
    }

    private void report(BKDispatchCallback callback, boolean sent) {
        if (callback != null) {
            callback.onDispatchComplete(sent);
        }
    }

    /**
     * The suffix makes an event id show its event type.
     */
    private static String suffix(BKProperties.BKEventType eventType) {
        switch (eventType) {
            case BK_EVENT_CUSTOM:
                return "$c";
            case BK_EVENT_PAGEVIEW:
                return "$p";
            case BK_EVENT_IN_APP_PURCHASE:
                return "$i";
            default:
                return "";
        }
    }
}
