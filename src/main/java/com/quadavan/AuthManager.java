/*
 * Authenticates the app against the server and then runs the setup that follows an accepted or
 * tolerated result. authenticate either answers offline from the stored app status or sends the
 * auth request. handleAuthResponse parses the reply, may switch endpoints or retry once, and
 * records the app status and the user and appuid states. It then persists sub events, dismissed
 * activities and the GDPR time before dispatching queued events. Dispatching leads into
 * performAuthActions, which rebuilds the rule and journey engines and starts the inbox, location,
 * user info, pending request and crash handler work. The app status row is written through a
 * tagged database callback chain in onResult, and resetSession can wipe every SDK table while
 * keeping the appuid.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.quadavan.activity.ActivityJsonUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.AnalyticsManager;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.core.log.CoreLogger;
import com.quadavan.core.util.CoreUtils;
import com.quadavan.crash.CrashHandler;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.inbox.InboxListener;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.journeys.JourneyEngine;
import com.quadavan.location.LocationFetcher;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.ruleengine.BkJsEngine;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.ruleengine.RuleEngineStore;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.FileUtil;
import com.quadavan.utils.NetworkUtils;
import com.quadavan.utils.PreferenceHelper;
import com.squareup.duktape.Duktape;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own DbCallback, so the app status lookups, deletes and inserts started by
 * triggerDbSync all report back to onResult.
 */
class AuthManager implements BKProperties, DbCallback {

    /**
     * Set on each authenticate call; onResult reads bkApplicationID and bkApplicationOwnerID from
     * it when writing the app status row.
     */
    private Bundle options;
    /**
     * Latest app status from the server or from resetSession; onResult stores it as the text
     * "true" or "false".
     */
    private boolean appStatus;
    private RuleEngineStore ruleEngineStore;
    private DbOperations dbOperations = null;
    /**
     * Allows one clearing retry per authenticate call; the malformed body, missing appStatus and
     * parse failure paths all share it.
     */
    private boolean firstTimeRetry = true;
    /**
     * Starts at 1 and keeps the last value the server sent; a value of 0 makes a successful auth
     * reset the session.
     */
    private int userIdState = 1;
    /**
     * Starts at 1 and keeps the last value the server sent; a value of 0 triggers a clearing reset
     * that still dispatches and reports success.
     */
    private int appuidState = 1;

    /**
     * A failure here is only logged, and the field being built at that moment stays null.
     */
    public AuthManager(Context context) {
        try {
            dbOperations = new DbOperations(context);
            ruleEngineStore = new RuleEngineStore(context);
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception:", e);
        }
    }

    /**
     * Offline, success is reported only when isAuthApiCall and storedAppStatus are both true;
     * otherwise the account is reported as inactive. Online, the result comes later from
     * handleAuthResponse.
     */
    public void authenticate(final Context context, Bundle options, boolean storedAppStatus, final BKAuthCallback callback,
                             final boolean isAuthApiCall) {
        this.options = options;
        // Re-arms the single retry so that every new authentication gets its own retry.
        firstTimeRetry = true;
        final AppState appState = AppState.getInstance();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            if (isAuthApiCall && storedAppStatus) {
                callback.onAuthenticationSuccess();
                BKUtilLogger.showInfoLog("bk", "Account is active validated using offline");
            } else {
                callback.onAuthenticationError("Account is inactive");
                BKUtilLogger.showInfoLog("bk", "Account is inactive");
            }
            // Offline answers are immediate, so the in-progress flag is cleared here; the online
            // path clears it at the end of handleAuthResponse.
            appState.authInProgress = false;
        } else {
            requestAuth(context, callback, isAuthApiCall, storedAppStatus);
        }
    }


    /**
     * Sets authState to 1 before sending. A response is handled only when its request code is the
     * auth code, so other responses reaching this callback are ignored.
     */
    private void requestAuth(final Context context, final BKAuthCallback callback, final boolean isAuthApiCall, final boolean storedAppStatus) {
        try {
            AppState.getInstance().authState = 1;
            NetworkClient.execute(new ApiRequestBuilder(context).buildAuthRequest(), new ResponseCallback() {
                @Override
                public void onResponse(int requestCode, String requestURL, int statusCode, Object responseContent, String errorString) {
                    BKUtilLogger.showErrorLog("bk_test", "response type::::" + statusCode + " reponse object:::" + responseContent);
                    // authentication request
                    if (requestCode == ApiRequestBuilder.AUTH_REQUEST_CODE) {
                        handleAuthResponse(statusCode, responseContent, callback, isAuthApiCall, storedAppStatus, context);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A statusCode of 0 means a body arrived and is parsed. For example, 404 is tolerated and
     * dispatches events, 503 dispatches only, and any other non-zero code dispatches only when
     * isAuthApiCall is false. Every non-zero code ends in the error callback.
     */
    private void handleAuthResponse(int statusCode, Object responseContent,
                                    final BKAuthCallback callback, boolean isAuthApiCall, boolean storedAppStatus, final Context context) {
        BKUtilLogger.showInfoLog("bk_test", "Auth response: " + responseContent);
        AppState appState = AppState.getInstance();

        if (statusCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(responseContent.toString());
                // The body counts as usable if it passes NetworkUtils.isValidJson or at least
                // carries subEventName.
                boolean isJsonObj = NetworkUtils.isValidJson(jsonObject) || jsonObject.has("subEventName");
                // On the first unusable body, the auth data is cleared and the request is sent
                // again; a second unusable body falls through to the checks below.
                if (!isJsonObj && firstTimeRetry) {
                    CoreLogger.logWarning("isFirstTimeRetry");
                    firstTimeRetry = false;
                    AppState.resetAuthData(context);

                    requestAuth(context, callback, isAuthApiCall, storedAppStatus);
                    return;
                }


                // The api and events endpoints are updated both in memory and in preferences, but
                // only an api change re-requests. That re-request does not use up firstTimeRetry.
                if (jsonObject.has("endPoints")) {
                    boolean isDiffApi = false;
                    JSONObject endPoints = jsonObject.getJSONObject("endPoints");
                    if (endPoints != null) {
                        if (endPoints.has("api")) {
                            String api = endPoints.getString("api");
                            // Blank or unchanged values are ignored. For example, if the stored
                            // endpoint is A and the response says B, B is saved and the request is
                            // resent; the next response saying B causes no further request.
                            if (api != null && !api.trim().equals("") && !api.equals(ApiEndpoints.apiEndpoint)) {
                                isDiffApi = true;
                                ApiEndpoints.apiEndpoint = api;
                                PreferenceHelper.getInstance(context).putString("endPointApis", api);
                            }
                        }
                        if (endPoints.has("events")) {
                            String event = endPoints.getString("events");
                            if (event != null && !event.trim().equals("") && !event.equals(ApiEndpoints.eventsEndpoint)) {
                                ApiEndpoints.eventsEndpoint = event;
                                PreferenceHelper.getInstance(context).putString("endPointEvents", event);
                            }
                        }
                        // the api endpoint changed: making a new request using the new endpoint.
                        if (isDiffApi) {
                            requestAuth(context, callback, isAuthApiCall, storedAppStatus);
                            return;
                        }
                    }
                }

                // A body without "appStatus" clears the auth data and requests again, once, like the
                // malformed-body case; a second such body fails below on the missing key.
                if (!jsonObject.has("appStatus") && firstTimeRetry) {
                    firstTimeRetry = false;
                    AppState.resetAuthData(context);
                    requestAuth(context, callback, isAuthApiCall, storedAppStatus);
                    return;
                }

                // Boolean.parseBoolean returns true only for the text true, ignoring case, so
                // "TRUE" counts as active while "1" or "yes" counts as inactive.
                appStatus = Boolean.parseBoolean(jsonObject.getString("appStatus"));

                // When either state key is missing, the value from an earlier response (or the
                // initial 1) is kept.
                if (jsonObject.has("appuidState")) { // AppUID optional data
                    appuidState = ActivityJsonUtils.getInt(jsonObject, "appuidState");
                }
                if (jsonObject.has("userIdState")) {
                    userIdState = ActivityJsonUtils.getInt(jsonObject, "userIdState");
                }
                // The database write reads the appStatus field, which is already set on the line
                // above, so starting it before appState is updated is enough.
                triggerDbSync();
                appState.appStatus = appStatus;
                // When appStatus is false, auth is marked failed, the error callback is invoked and
                // authInProgress is cleared at the bottom.
                if (appStatus) {
                    appState.authInProgress = false;
                    appState.authenticated = true;
                    Bundle bundle = new Bundle();
                    QuadaVan.getBKInstance().setUserInfoBundle(bundle, null);
                    JSONObject subEventJson = jsonObject.optJSONObject("subEventName");

                    if (subEventJson != null) {
                        storeSubEvents(subEventJson, context);
                    }
                    // Each element is cast to Integer. An absent or empty array deletes the file,
                    // so a stale dismiss list does not outlive the response.
                    JSONArray dismissActArray = jsonObject.optJSONArray("dismissActivities");
                    ArrayList<Integer> dismissList = new ArrayList<>();
                    if (dismissActArray != null) {
                        for (int i = 0; i < dismissActArray.length(); i++) {
                            dismissList.add((Integer) dismissActArray.get(i));
                        }
                    }
                    if (dismissActArray != null && dismissActArray.length() > 0) {
                        FileUtil.writeIntegerList(context, "DismissActivities", dismissList);
                    } else {
                        FileUtil.deleteFile(context, "DismissActivities");
                    }

                    // Stays at -1 when gdprUpdateTime is missing, empty or cannot be read as a
                    // long.
                    long gdprUpdateTime = -1;
                    String time = jsonObject.optString("gdprUpdateTime");
                    if(!TextUtils.isEmpty(time)) {
                        try {
                            gdprUpdateTime = ActivityJsonUtils.getLong(jsonObject, "gdprUpdateTime");
                        }catch (Exception e){
                            BKUtilLogger.showErrorLog("bk_test","Exception in gdpr time : ",e);
                        }
                    }
                    // Stores the auth outcome with authState 1, together with the current appUid,
                    // appuidState and GDPR time.
                    appState.saveAuthState(context, appState.appUid, appuidState, 1, gdprUpdateTime);
                    new UserInfoManager(context).fetchAppUid();
                    // A userIdState of 0 clears every table, marks the app status false, and
                    // returns without dispatching and without the success callback; authInProgress
                    // was already cleared above.
                    if(userIdState == 0) {
                        resetSession(context, false, false, true);
                        return;
                    }
                    // An appuidState of 0 clears the tables but keeps the app status true, then
                    // continues so events are dispatched and success is reported.
                    if (appuidState == 0) {
                        resetSession(context, true, false, true);
                    }
                    dispatchEvents(context);
                    callback.onAuthenticationSuccess();
                } else {
                    // With appStatus false, auth is marked failed and the error callback runs;
                    // authInProgress is cleared at the bottom.
                    AppState.markAuthFailed(context);
                    callback.onAuthenticationError("Account is inactive");
                }
            } catch (JSONException e) {
                // A parse failure is handled like a missing appStatus: clear the auth data and
                // request again, once; a second failure is reported as an error.
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
                // Uses the same single retry as the other bad-body paths.
                if (firstTimeRetry) {
                    firstTimeRetry = false;
                    AppState.resetAuthData(context);
                    requestAuth(context, callback, isAuthApiCall, storedAppStatus);
                    return;
                }
                callback.onAuthenticationError("Invalid authentication response");
            }
        } else if (400 <= statusCode && statusCode < 500) {
            // Client errors still treat the app as active: the status is stored, auth is marked
            // failed and queued events are dispatched.
            appStatus = true;
            triggerDbSync();
            appState.appStatus = appStatus;
            AppState.markAuthFailed(context);
            dispatchEvents(context);
        } else if (500 <= statusCode && statusCode < 600) {
            // Server errors dispatch with an active status but do not write the database and do
            // not mark auth failed.
            appState.appStatus = true;
            dispatchEvents(context);
        } else {
            // Only non-auth-API calls dispatch here; auth is marked failed either way.
            if(!isAuthApiCall) {
                appState.appStatus = true;
                dispatchEvents(context);
            }
            AppState.markAuthFailed(context);
        }
        if (statusCode != 0) {
            callback.onAuthenticationError("Authentication failed: " + statusCode);
        }
        // Retry and endpoint-change paths return before this line, leaving the flag set until the
        // resent request's response arrives.
        appState.authInProgress = false;
    }

    /**
     * isAppStatus becomes the app status. isDispatchOrAuth decides whether events are dispatched
     * after the appuid upload. isClear clears every SDK table and then puts back the appuid read
     * before the clear, and the data capture setting.
     */
    public void resetSession(final Context context, boolean isAppStatus, final boolean isDispatchOrAuth, boolean isClear) {
        // The appUid is captured before any clear so that it can be restored into AppState and
        // uploaded afterward.
        final UserInfoManager userInfoManager = new UserInfoManager(context);
        userInfoManager.fetchAppUid();
        final String appUid = AppState.getInstance().appUid;
        appStatus = isAppStatus;
        // Writes the new app status row, which uses the field set on the line above.
        triggerDbSync();
        AppState.getInstance().appStatus = appStatus;
        if (isClear) {
            clearDatabaseTables(context);
            AppState.getInstance().appUid = appUid;
        }
        // Sets authState to 1 whichever flags are passed.
        AppState.getInstance().authState = 1;

        Bundle bundle = new Bundle();
        bundle.putString("appuid", appUid);
        if (isClear) {
            // The data capture setting is put back with the appuid, so an opt-out outlives the clear.
            bundle.putInt("data_opt", AppState.getInstance().dataOpt);
        }
        // After the upload, the session either dispatches events (which runs performAuthActions)
        // or only fetches the appuid again.
        QuadaVan.getBKInstance().setUserInfoBundle(bundle, new BKUserInfoCallback() {
            @Override
            public void onUserInfoUploaded(boolean status) {
                CoreLogger.logDebug("onUserInfoUploaded after deleting stores appuid : " + appUid);
                if (isDispatchOrAuth) {
                    dispatchEvents(context);
                } else {
                    new UserInfoManager(context).fetchAppUid();
                }
            }
        });
    }

    /**
     * Each deleteTable call is followed by a CREATE TABLE IF NOT EXISTS, so all seven tables exist
     * afterward whatever deleteTable leaves behind. Inbox is created before Activities, and
     * Activities before ActivityTags, because each later table's foreign key refers to the earlier
     * one.
     */
    public void clearDatabaseTables(final Context context) {
        UserInfoDbOperations tableOperations = new UserInfoDbOperations(context);
        tableOperations.deleteTable("Inbox", 0, null);

        tableOperations.deleteTable("Activities", 0, null);

        tableOperations.deleteTable("ActivityTags", 0, null);

        tableOperations.deleteTable("UserInfo", 0, null);

        tableOperations.deleteTable("Badges", 0, null);

        tableOperations.deleteTable("BKRuleEngine", 0, null);

        tableOperations.deleteTable("Analytics", 0, null);

        // The (MessageID, appuid) composite key is exactly what the Activities foreign key refers
        // to, so deleting an inbox row cascades to its activities.
        tableOperations.execute("CREATE TABLE IF NOT EXISTS Inbox(MessageID TEXT , MsgStatus TEXT , Title TEXT , Date TEXT , InsertedDate TEXT , appuid TEXT , PRIMARY KEY (MessageID, appuid))", 0, null);

        tableOperations.execute("CREATE TABLE IF NOT EXISTS Activities(ActSLNo PRIMARY KEY , ActID TEXT , ActType TEXT , ActStatus TEXT , MessageID TEXT , CampaignID TEXT , ActivityData TEXT , CurrentSession INT , RepeatCount INT , SkipCount INT , ConsiderSkip INT , ActName TEXT , vInboxFlag INT , ruleId TEXT , allUsers INT , appuid TEXT , journeyId TEXT , triviaId TEXT ,  FOREIGN KEY (MessageID, appuid) REFERENCES Inbox(MessageID, appuid) ON DELETE CASCADE )", 0, null);

        // ActivityTags rows cascade away when their parent Activities row is deleted.
        tableOperations.execute("CREATE TABLE IF NOT EXISTS ActivityTags(TagSLNo PRIMARY KEY , ActSLNo TEXT , ActID TEXT , ActTag TEXT ,  FOREIGN KEY (ActSLNo) REFERENCES Activities(ActSLNo) ON DELETE CASCADE )", 0, null);

        // UserInfo has no primary key, so repeated fieldKey rows are not rejected by the table.
        tableOperations.execute("CREATE TABLE IF NOT EXISTS UserInfo(fieldDataType INT , fieldType INT , fieldKey TEXT , fieldValue TEXT , updatedTime INTEGER , appuid TEXT , serverUploadTime INTEGER )", 0, null);

        tableOperations.execute("CREATE TABLE IF NOT EXISTS Badges(badgeId PRIMARY KEY , badgeDesc TEXT , badgeImage TEXT , name TEXT , title TEXT , badgeImageName TEXT , tags TEXT , status INT , achievedTime INT , campaignName TEXT )", 0, null);

        tableOperations.execute("CREATE TABLE IF NOT EXISTS BKRuleEngine(aggDef TEXT , aggMap TEXT , aggValues TEXT , rules TEXT , userId TEXT )", 0, null);

        tableOperations.execute("CREATE TABLE IF NOT EXISTS Analytics(SessionID TEXT , EventID TEXT , EventType TEXT , EventSubType TEXT , String TEXT , StartTime TEXT , EndTime TEXT , Location TEXT , State INT , EventName TEXT )", 0, null);

    }


    /**
     * Each key becomes an eventName and its text value an eventSubType, and empty values are
     * skipped. For example, {"login":"auth","buy":""} yields one row, login/auth. An empty object
     * passes an empty list to insertSubEvents.
     */
    private void storeSubEvents(JSONObject subEventJson, Context context) {
        Iterator<String> keys = subEventJson.keys();
        ArrayList<ContentValues> valuesList = new ArrayList<>();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = subEventJson.optString(key);
            if (TextUtils.isEmpty(value)) continue;
            ContentValues values = new ContentValues();
            values.put("eventName", key);
            values.put("eventSubType", value);
            valuesList.add(values);
        }
        DbOperations operations = new DbOperations(context);
        operations.insertSubEvents(valuesList);
    }

    /**
     * The only path from authentication into flushing and the post-auth actions.
     */
    private void dispatchEvents(Context context) {
        flushAnalytics(context);
    }

    private void flushAnalytics(Context context) {

        // The completion callback only logs; nothing below waits for it.
        QuadaVan.getBKInstance().dispatchNow(context, false, new BKDispatchCallback() {
            @Override
            public void onDispatchComplete(boolean success) {
                BKUtilLogger.showInfoLog("bk_test", "dispatchNow is complete");
            }
        });

        // These steps run right after dispatchNow returns, not from its callback.
        AppState.getInstance().dispatchPending = false;
        AnalyticsManager.getInstance(context).flush();
        performAuthActions(context);

    }

    /**
     * Tag 3 asks for a lookup of the stored app status. onResult continues the chain
     * with tag 1, then tag 2.
     */
    private void triggerDbSync() {
        // The chain this starts reads the appStatus, userIdState, appuidState and options fields
        // when onResult runs, not at the moment of this call.
        dbOperations.fetchAppStatus(3, this);
    }

    /**
     * Runs on every dispatch, so each call replaces the engines held in AppState with new ones,
     * using a new Duktape context.
     */
    private void performAuthActions(Context context) {
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly ");
        UserInfoManager userInfoManager = new UserInfoManager(context);
        userInfoManager.fetchAppUid();
        // Initialize rule engine.
        JsEngineBridge ruleEngineListener = new JsEngineBridge(this.ruleEngineStore, context);
        Duktape duktape = Duktape.create();
        AppState.getInstance().ruleEngine = new RuleEngine(ruleEngineListener, ruleEngineListener);
        AppState.getInstance().journeyEngine = new JourneyEngine(duktape);

        InboxManager manager = InboxManager.create(context);
        // The inbox listener is a no-op, so results from this load are not surfaced here.
        manager.loadInbox(context, new NoOpInboxCallback(), false, new InboxFetchCallback(context));
        //fetch location
        fetchLocationIfEnabled(context);

        uploadAndroidId(context);

        new UserInfoManager(context).refreshUserInfo();
        new UserInfoManager(context).reloadStoredData();

        // Pending requests are resent only when a network is available at this moment.
        if (NetworkUtils.isNetworkAvailable(context)) {
            new ApiRequestSender(context).sendPendingRequests();
        }

        initCrashHandler(context);
        BKUtilLogger.showInfoLog("bk_test", " perform auth actions directly --");
    }

    /**
     * Uploads the Android ID under the key androidid; this is skipped when no SDK instance exists,
     * and the upload result is ignored.
     */
    private void uploadAndroidId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        BKUtilLogger.showDebugLog("bk_test", "deviceId:" + deviceId);
        Bundle userInfoBundle = new Bundle();
        userInfoBundle.putString("androidid", deviceId);
        QuadaVan bkInstance = QuadaVan.getBKInstance();
        if (bkInstance != null) {
            bkInstance.setUserInfoBundle(userInfoBundle, new BKUserInfoCallback() {
                @Override
                public void onUserInfoUploaded(boolean success) {
                }
            });
        }
    }

    /**
     * bkFetchLocation (default false) turns fetching on, and Fetch_Location (default false) marks
     * it as done, so a LocationFetcher is built only when fetching is enabled and not yet done.
     */
    private void fetchLocationIfEnabled(Context context) {
        boolean fetchLocation = PreferenceHelper.getInstance(context).getBoolean("bkFetchLocation", false);
        if (fetchLocation) {
            boolean locationFetched = PreferenceHelper.getInstance(context).getBoolean("Fetch_Location", false);
            if (!locationFetched) {
                new LocationFetcher(context);
            } else {
                BKUtilLogger.showInfoLog("bk_test", " Already location fetched");
            }
        }
    }

    protected void initCrashHandler(Context context) {
        // Crash capture defaults to true, so the handler is registered unless the preference is
        // explicitly false.
        boolean captureCrashes = PreferenceHelper.getInstance(context).getBoolean("bkExceptionHandler", true);
        if (captureCrashes) {
            CrashHandler.register(context);
        }
    }

    /**
     * Tag 3 with an existing row deletes it (tag 1), and that result then inserts the new row (tag
     * 2); tag 3 with no row inserts straight away. Tag 2 and any other tag do nothing, which ends
     * the chain.
     */
    @Override
    public void onResult(ArrayList<ContentValues> records, byte operation, int queryTag) {
        switch (queryTag) {
            case 3:
                if (records != null && records.size() > 0) {
                    dbOperations.deleteAppStatus(1, this);
                } else {
                    dbOperations.insertAppStatus(options.getString("bkApplicationID"), options.getString("bkApplicationOwnerID"), appStatus + "", userIdState, appuidState,
                            2, this);
                }
                break;
            case 1:
                dbOperations.insertAppStatus(options.getString("bkApplicationID"), options.getString("bkApplicationOwnerID"), appStatus + "", userIdState, appuidState,
                        2, this);
                break;
        }

    }

    /**
     * Holds the context weakly, so engines kept in AppState do not keep it alive; a collected
     * context makes onActionReceived do nothing.
     */
    private static final class JsEngineBridge implements BkJsEngine.BkRuleEngineListener, BkJsEngine.EngineLogger {

        private final RuleEngineStore ruleEngineStore;
        private final WeakReference<Context> contextRef;

        public JsEngineBridge(RuleEngineStore ruleEngineStore, Context context) {
            this.ruleEngineStore = ruleEngineStore;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onAggregatesUpdate(String aggregatesJson) {
            // Saves the aggregates with tag -1 and no callback, so nothing is notified once the
            // save finishes.
            ruleEngineStore.saveAggregates(aggregatesJson, -1, null);
        }


        @Override
        public void onActionReceived(final String actionJson, final String aggregatesJson, String msgIds) {


            final Context context = contextRef.get();
            if (context == null) {
                return;
            }
            chkEnhancedPush:
            {
                if (!CoreUtils.isAppInForeground(context) && !msgIds.equals("undefined")) {

                    try {
                        JSONObject msgIdsJson = new JSONObject(msgIds);
                        Bundle bundle = new Bundle();
                        Iterator<String> keys = msgIdsJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            // Every value is stored as a string, whatever its JSON type.
                            String value = msgIdsJson.optString(key);
                            bundle.putString(key, value);
                        }
                        QuadaVan.getBKInstance().buildEnhancedPushNotification(context, bundle, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        break chkEnhancedPush;
                    }

                } else {
                    break chkEnhancedPush;
                }
                return;
            }
            // Only the first matching record is used; its ActID and CampaignID form the key passed
            // to getActivity, and an empty result does nothing.
            ruleEngineStore.fetchActivityForAction(actionJson, AppState.getInstance().appUid, -1, new DbCallback() {
                @Override
                public void onResult(ArrayList<ContentValues> records, byte operation, int queryTag) {
                    if (records == null || records.size() == 0) {
                        return;
                    }
                    String actKey = ActivityKeys.buildKey(records.get(0).getAsString("ActID"),
                            records.get(0).getAsString("CampaignID"));
                    QuadaVan.getBKInstance().getActivity(actKey, new NoOpActivityCallback());
                }
            });
            // Runs as soon as the lookup has been started, without waiting for its result.
            ruleEngineStore.updateActionState(actionJson, AppState.getInstance().appUid);
        }

        /**
         * Ignores every activity event, so the activity shown from a rule action reports to no
         * one.
         */
        private static class NoOpActivityCallback implements BKActivityCallback {

            @Override
            public void onActivityCreated(final BKActivityTypes type) {
            }

            @Override
            public void quadaVanActivityPerformedActionWithParams(final BKActivityTypes type, final Map<String, Object> params) {
            }

            @Override
            public void onActivityDestroyed(final BKActivityTypes type) {
            }

            @Override
            public void onActivityError(int errorCode) {

            }
        }

        @Override
        public void log(String message) {
            BKUtilLogger.showInfoLog("bk_test", "bk jsengine:" + message);
        }
    }

    /**
     * Ignores every inbox event; it is passed as the listener for the inbox load after auth.
     */
    public static class NoOpInboxCallback implements InboxListener {
        @Override
        public void onInboxLoaded(boolean status, ArrayList<InboxMessage> inboxMessages, ArrayList<String> carouselItems, HashMap<String, ArrayList<InboxMessage>> carouselMap) {
        }

        @Override
        public void onRequestStarted() {
        }

        @Override
        public void onStatusChanged(boolean isSuccess) {
        }

        @Override
        public void onError(String message) {
        }
    }

}
