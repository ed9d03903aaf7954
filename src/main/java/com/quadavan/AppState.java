package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;

import com.quadavan.analytics.AnalyticsManager;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.journeys.JourneyEngine;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.push.internal.EnhancedPushNotifier;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's shared state: authentication and session flags, the current appuid, the callbacks
 * and preferences handed in by the app, the engines, and the event entry points the SDK's
 * screens use.
 */
public class AppState {

    /**
     * Created when the class loads, so getInstance never returns null and every caller shares the
     * same fields.
     */
    private static final AppState instance = new AppState();
    /**
     * Null until initialise runs; while it is null, createNamedEvent returns null and closeEvent
     * does nothing.
     */
    private static Context appContext;

    public boolean authInProgress;
    public boolean authenticated;
    public boolean appStatus;
    public boolean sessionActive;
    public boolean dispatchPending;
    public boolean isFromPushNotification;

    public int authState;
    public int dataOpt;
    public int deleteUserState = 1;
    public int userInfoAppUidState = 1;
    public int syncUserInfo;

    /**
     * Starts as "" and saveAuthState turns a null appUid into "", so getUserDetails never binds a
     * null query argument, which SQLite would refuse.
     */
    public String appUid = "";
    public String inboxActivityId;
    public String bannerAdTag;

    public final Set<String> pendingBadges = new HashSet<>();
    public final Set<String> presentingActivities = new HashSet<>();
    public final Set<String> seenActivityKeys = new HashSet<>();

    public BKActivityCallback activityCallback;
    public BKBannerAdCallback bannerAdCallback;
    public ViewGroup bannerContainer;
    public UserInfoListener userInfoListener;

    public RuleEngine ruleEngine;
    public JourneyEngine journeyEngine;
    public BKUIPrefComponents uiPreferences;

    /**
     * Receives the user-info JSON array built from the stored fields.
     */
    public interface UserInfoListener {
        void onUserInfoJson(String json);
    }

    private AppState() {
    }

    public static AppState getInstance() {
        return instance;
    }

    public static Context getContext() {
        return appContext;
    }

    /**
     * Keeps the application context and gives the install its user id the first time.
     */
    public static void initialise(Context context) {
        // The application context, so the static field never holds on to an Activity that was
        // passed in.
        appContext = context.getApplicationContext();
        PreferenceHelper preferences = PreferenceHelper.getInstance(appContext);
        // An id is written only when none is stored yet, so calling initialise again keeps the
        // same id across launches.
        if (preferences.getString("User_Id", "").isEmpty()) {
            preferences.putString("User_Id", UUID.randomUUID().toString());
        }
    }

    /**
     * Starts a session unless one is running (terminate ends it).
     */
    public static void applyOptions(Context context, Bundle options, boolean newSession) {
        // newSession forces a fresh session even while one is active.
        if (newSession || !instance.sessionActive) {
            AnalyticsManager.getInstance(context).startSession();
            instance.sessionActive = true;
        }
    }

    /**
     * The bundled configuration, assets/UpshotConfig.json.
     */
    public static JSONObject readConfig(Context context) throws IOException, JSONException {
        InputStream in = context.getAssets().open("UpshotConfig.json");
        try {
            return new JSONObject(new String(StreamUtils.readBytes(in), StandardCharsets.UTF_8));
        } finally {
            in.close();
        }
    }

    public static String createEvent(BKProperties.BKEventType eventType, int eventSubType,
                                     HashMap<String, Object> eventData, boolean createSession) {
        // The same as createNamedEvent with no name.
        return createNamedEvent(null, eventType, eventSubType, eventData, createSession);
    }

    /**
     * Records an event in the running session. createSession keeps it open until closeEvent,
     * otherwise it is closed at once. Returns the event id, or null when it cannot be recorded.
     */
    public static String createNamedEvent(String eventName, BKProperties.BKEventType eventType, int eventSubType,
                                          HashMap<String, Object> eventData, boolean createSession) {
        if (appContext == null) {
            return null;
        }
        return AnalyticsManager.getInstance(appContext).createEvent(eventName, eventType, eventSubType, eventData, createSession);
    }

    public static void closeEvent(String eventId) {
        if (appContext != null) {
            AnalyticsManager.getInstance(appContext).closeEvent(eventId);
        }
    }

    /**
     * Forgets the stored app status, so the next answer of the server decides again.
     */
    public static void resetAuthData(Context context) {
        // The stored row goes too, unlike markAuthFailed. No callback is passed, so nothing here
        // waits for the deletion.
        instance.authState = 0;
        new DbOperations(context).deleteAppStatus(-1, null);
    }

    /**
     * This only changes the in-memory flags; the stored app status is kept.
     */
    public static void markAuthFailed(Context context) {
        instance.authState = 0;
        instance.authenticated = false;
    }

    public void saveAuthState(Context context, String appUid, int appuidState, int authState, long gdprUpdateTime) {
        // appUid is never null after this.
        this.appUid = appUid == null ? "" : appUid;
        this.userInfoAppUidState = appuidState;
        this.authState = authState;
    }

    /**
     * Stores the state sent for an appuid (DeleteUser table); the time is in milliseconds.
     */
    public void recordRequest(Context context, String appUid, int type, int syncState, long timeMillis) {
        ContentValues values = new ContentValues();
        values.put("deleteUserAppUid", appUid);
        values.put("deleteUserState", type);
        values.put("deleteUserSyncState", syncState);
        // The time is stored in whole seconds, and integer division truncates it: 90500 ms becomes
        // 90.
        values.put("deleteUserUpdatedTime", timeMillis / 1000);
        // The callback is empty, so the result of the write is neither awaited nor checked.
        new UserInfoDbOperations(context).saveDeleteUser(-1, appUid, values, new DbCallback() {
            @Override
            public void onResult(ArrayList<ContentValues> rows, byte status, int requestId) {
            }
        });
    }

    /**
     * Shows the push: a rich one when the "bk" JSON names an activityName and its pushZipUrl,
     * otherwise a plain one.
     */
    public void buildEnhancedPushNotification(Context context, Bundle payload, boolean appInForeground) {
        // A null payload or a null bk object gives "" for both names, which leads to the plain
        // notification.
        JSONObject bk = payload == null ? null : com.quadavan.core.util.JsonUtils.toJsonObject(payload.getString("bk"));
        String activityName = bk == null ? "" : bk.optString("activityName");
        String pushZipUrl = bk == null ? "" : bk.optString("pushZipUrl");
        new EnhancedPushNotifier(context, payload).prepareActivityData(activityName, pushZipUrl);
    }

    /**
     * The stored user-info fields of the current appuid, typed by their data type; all of them
     * when keys is null or empty.
     */
    public Map<String, Object> getUserDetails(Context context, Set<String> keys) {
        Map<String, Object> details = new HashMap<>();
        File path = context.getDatabasePath("QuadaVan");
        // OPEN_READONLY would throw on a missing file, so a fresh install returns the empty map
        // instead.
        if (!path.exists()) {
            return details;
        }
        // a connection of its own, since the database worker closes the shared one after each task
        SQLiteDatabase db = SQLiteDatabase.openDatabase(path.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query("UserInfo", new String[]{"fieldKey", "fieldValue", "fieldDataType"},
                "appuid = ?", new String[]{appUid}, null, null, "updatedTime");
        try {
            while (cursor.moveToNext()) {
                String key = cursor.getString(0);
                String value = cursor.getString(1);
                // Rows with a null value are skipped. A non-empty keys set keeps only the keys it
                // names.
                if (value == null || (keys != null && !keys.isEmpty() && !keys.contains(key))) {
                    continue;
                }
                // Type 0 is read as an int, 3 as a boolean and 4 as a double. Every other code is
                // kept as the raw string.
                switch (cursor.getInt(2)) {
                    case 0:
                        // A value such as "3.5", or one outside the int range, throws
                        // NumberFormatException and ends the whole read.
                        details.put(key, Integer.parseInt(value));
                        break;
                    case 3:
                        // Anything other than "true" (in any case) becomes false.
                        details.put(key, Boolean.parseBoolean(value));
                        break;
                    case 4:
                        details.put(key, Double.parseDouble(value));
                        break;
                    default:
                        details.put(key, value);
                }
            }
        } finally {
            // Both are closed even when a parse throws.
            cursor.close();
            db.close();
        }
        return details;
    }

    /**
     * Sends {pushPayload, userInfo, tag} to the push details endpoint.
     */
    public void sendPushDetails(Context context, Map<String, Object> pushData, final BKPushCompletionBlock completionBlock) {
        JSONObject json = new JSONObject();
        JsonUtils.mapToJson(pushData, json);
        NetworkClient.execute(new ApiRequestBuilder(context).buildPushDetailsRequest(json.toString()), new ResponseCallback() {
            @Override
            public void onResponse(int requestCode, String url, int status, Object response, String error) {
                BKUtilLogger.showDebugLog("bk_test", "push details sent: " + status);
                if (completionBlock != null) {
                    // Only status 0 counts as success; any other status reports false.
                    completionBlock.onComplete(status == 0);
                }
            }
        });
    }

    public void disableUser(Context context, QuadaVanUserStateCompletion completionBlock) {
        // Sets data_opt to 1.
        setDataOpt(context, 1, completionBlock);
    }

    public void enableUser(Context context, QuadaVanUserStateCompletion completionBlock) {
        // Sets data_opt to 0.
        setDataOpt(context, 0, completionBlock);
    }

    /**
     * data_opt 1 stops the capture of events and user info, 0 allows it; the value is kept as a
     * user-info field and sent to the server.
     */
    private void setDataOpt(Context context, int value, final QuadaVanUserStateCompletion completionBlock) {
        Bundle bundle = new Bundle();
        bundle.putInt("data_opt", value);
        // The manager is not kept; the outcome reaches the caller only through this callback.
        new UserInfoManager(context, bundle, new BKUserInfoCallback() {
            @Override
            public void onUserInfoUploaded(boolean success) {
                if (completionBlock != null) {
                    completionBlock.onComplete(success);
                }
            }
        });
    }
}
