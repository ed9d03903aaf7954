package com.quadavan;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.activity.ads.AdsManager;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.badges.BadgeUtils;
import com.quadavan.activitymanager.ActivityPresenter;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.analytics.AnalyticsManager;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKBannerAdCallback;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.core.log.CoreLogger;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DatabaseOperations;
import com.quadavan.inbox.BKInboxActivity;
import com.quadavan.inbox.InboxManager;
import com.quadavan.journeys.JourneyEngine;
import com.quadavan.location.LocationUpdater;
import com.quadavan.pushnotifications.PushNotificationHandler;
import com.quadavan.ruleengine.RuleEngine;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.FileUtil;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.PreferenceHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app entry point global instance which provides methods for authenticating
 * with BK service and other functionality.
 */
public class QuadaVan extends QuadaVanBase {

    /**
     * Keys related to In app purchase event item details
     */
    public static final String BK_IAP_ITEM_ID = "itemId";
    public static final String BK_IAP_ITEM_CATEGORY = "itemCat";
    public static final String BK_IAP_ITEM_SUB_CATEGORY = "itemSubCat";
    public static final String BK_IAP_ITEM_PURCHASED_STATE = "itemPurchaseState";
    public static final String BK_IAP_ITEM_PURCHASED_DATE = "itemPurchaseDate";
    public static final String BK_IAP_ITEM_PRICE = "itemPrice";
    public static final String BK_IAP_ITEM_PURCHASED_TOTAL = "itemPurchaseTotal";
    public static final String BK_IAP_ITEM_QUANTITIY = "itemQuantitiy";
    public static final String BK_IAP_ITEM_CURRENCY = "itemCurrency";
    /**
     * Key related to Page view event's current page name.
     **/
    public static final String BK_CURRENT_PAGE = "pageTo";
    /**
     * Key to store permissions from application.
     **/
    public static final String BK_PERMISSIONS = "BK_Permissions";
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON = "lollipopNotificationSmallIcon";
    public static final String BK_BELOW_LOLLIPOP_NOTIFICATION_ICON = "belowLollipopNotificationSmallIcon";
    public static final String BK_LOLLIPOP_NOTIFICATION_ICON_BG_COLOR = "notificationSmallIconBgColor";
    /**
     * Key to store canvas x co-ordinate in event message.
     **/
    public static final String BK_HEATMAP_X = "heatmapX";
    /**
     * Key to store canvas y co-ordinate in event message.
     **/
    public static final String BK_HEATMAP_Y = "heatmapY";
    /**
     * The singleton is built eagerly when the class loads, so getBKInstance never returns null; it
     * has no context until initContext runs during initialisation or push handling.
     */
    private static final QuadaVan instance = new QuadaVan();
    /**
     * Authentication Handler
     **/
    private AuthManager authHandler;

    private QuadaVan() {
        super();
    }

    public static void initialiseQuadaVan(Context context, Bundle options, BKAuthCallback callback) {

        if (context == null || options == null || callback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else {
            // Only one initialisation may run at a time. The flag is set here, before any state is
            // touched, so a second call made while the first is still authenticating is logged and
            // dropped instead of being queued.
            if (AppState.getInstance().authInProgress) {
                BKUtilLogger.showErrorLog("bk", "authentication already in progress");
                return;
            }
            AppState.getInstance().authInProgress = true;
        }
        AppState.initialise(context);
        // Supplying both ownerId and appId marks the SDK as authenticated before the server has
        // answered, so events can be created straight away. applyAuthResult later confirms or
        // overturns this assumption.
        if (options.containsKey("bkApplicationOwnerID") && options.containsKey("bkApplicationID")) {
            // treat as authenticated when owner id and app id are supplied
            AppState.getInstance().authenticated = true;
        }
        AppState.applyOptions(context, options, false);
        UserInfoManager userInfoManager = new UserInfoManager(context);
        userInfoManager.fetchAppUid();
        if (options.containsKey("bkApplicationLaunchOptions")) {
            String pushPayload = options.getString("bkApplicationLaunchOptions");
            String sessionId = PreferenceHelper.getInstance(context).getString("Session_Event_ID", "");

            // A launch payload that equals the stored session event id means this launch was
            // already handled. Initialisation stops here, before the context is set and before
            // authentication.
            if (pushPayload != null && pushPayload.equals(sessionId)) {
                BKUtilLogger.showErrorLog("bk_test", "Session already exists");
                AppState.getInstance().authInProgress = false;
                return;
            }
        }
        instance.initContext(context);
        clearPendingBadges(context);

        instance.authenticate(options, callback, context);
    }

    /**
     * Applies every badge id queued in preferences to the database, then empties both the stored
     * set and the in-memory list so no badge is applied twice. The loop assumes getStringSet
     * returns a set, not null, when nothing is stored.
     */
    private static void clearPendingBadges(Context context) {
        Set<String> badges = PreferenceHelper.getInstance(context).getStringSet("PendingBadges");
        DatabaseOperations dbOperations = new DatabaseOperations(context);
        for (String badge : badges) {
            dbOperations.applyPendingBadge(badge);

        }
        PreferenceHelper.getInstance(context).putStringSet("PendingBadges", Collections.<String>emptySet());
        AppState.getInstance().pendingBadges.clear();

    }

    /**
     * Reads appId, ownerId and the optional settings from the bundled config and maps them onto
     * the option keys the Bundle-based initialiser expects. For example, "location": true becomes
     * bkFetchLocation = true.
     */
    public static void initialiseQuadaVan(Context context, BKAuthCallback callback) throws Exception {
        JSONObject data = AppState.readConfig(context);
        // A key that holds only whitespace counts as missing, so "  " for appId throws just as an
        // absent key does.
        boolean appIdAvailable = data.has("appId") && !data.getString("appId").trim().isEmpty();
        boolean ownerIdAvailable = data.has("ownerId") && !data.getString("ownerId").trim().isEmpty();
        if (!appIdAvailable || !ownerIdAvailable) {
            throw new Exception("QuadaVan:: appId and/or ownerId missing in UpshotConfig.json");
        }

        Bundle options = new Bundle();
        options.putString("bkApplicationID", data.getString("appId"));
        options.putString("bkApplicationOwnerID", data.getString("ownerId"));
        if (data.has("endPoints")) {
            // The has check passes on any value, but optJSONObject returns null when endPoints is
            // not an object, and the next line would then throw.
            JSONObject endPoints = data.optJSONObject("endPoints");
            if (endPoints.has("api")) {
                options.putString("api", endPoints.getString("api"));
            }
            if (endPoints.has("events")) {
                options.putString("events", endPoints.getString("events"));
            }
        }
        if (data.has("location")) {
            options.putBoolean("bkFetchLocation", data.getBoolean("location"));
        }

        if (data.has("debugLogs")) {
            options.putBoolean("bkDebugLogger", data.getBoolean("debugLogs"));
        }

        if (data.has("bkStorageAppMemory")) {
            options.putBoolean("bkStorageAppMemory", data.getBoolean("bkStorageAppMemory"));
        }
        // The dispatch interval is applied only after initialisation has run. setDispatchEventTime
        // returns early while there is no context, so an earlier call would be ignored.
        initialiseQuadaVan(context, options, callback);
        if (data.has("dispatchInterval")) {
            // The value is passed unchanged to setDispatchEventTime, which takes milliseconds.
            int eventDispatchInterval = data.getInt("dispatchInterval");
            QuadaVan.getBKInstance().setDispatchEventTime(eventDispatchInterval);
        }
    }

    /**
     * Returns the singleton instance.
     *
     * @return QuadaVan The singleton instance.
     */
    public static QuadaVan getBKInstance() {
        return instance;
    }

    /**
     * Authentication wrapper call
     *
     * @param options Authentication Info
     * @param callback Authentication call back
     * @param context Application/Activity Context
     */
    private void authenticate(Bundle options, BKAuthCallback callback, Context context) {

        if (!validateOptions(options)) {
            BKUtilLogger.showErrorLog("bk",
                    "Unable to authenticate BK for the given AppId/OwnerID.");
            AppState.getInstance().authInProgress = false;
            return;
        }

        storeOptions(options, context);
        stopAds(null, BKActivityTypes.ACTIVITY_ANY);
        resetState();
        applyConfiguration(options);
        startAuthentication(options, callback);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.quadavan.QuadaVanBase#applyAuthResult(boolean, boolean, boolean,
     * android.os.Bundle, com.quadavan.callback.BKAuthCallback)
     */
    @Override
    protected void applyAuthResult(boolean hasResponse, boolean isAssumedAuth, boolean result, Bundle options, BKAuthCallback callback) {

        // The outcome depends on the inputs. With a response the server result decides, and
        // assumptionFailed is passed on as true when authentication was assumed. With no response
        // at all, the SDK is treated as authenticated.
        boolean assumptionFailed = false;

        if (hasResponse) {
            if (isAssumedAuth) {
                AppState.getInstance().authenticated = result;
                assumptionFailed = true;
            } else {
                AppState.getInstance().authenticated = result;
            }
        } else {
            AppState.getInstance().authenticated = true;
        }
        // A single AuthManager is created lazily and reused. isBkAuthenticated also relies on it
        // existing.
        if (authHandler == null) {
            authHandler = new AuthManager(context);
        }

        authHandler.authenticate(context, options, result, callback, assumptionFailed);
    }

    /**
     * Invoke this method to create a location event with the given co-ordinates.
     *
     * @param latitude Latitude
     * @param longitude Longitude
     *
     * @return String Event Id
     */
    public String createLocationEvent(double latitude, double longitude) {
        // Return values differ by failure: an empty string when there is no context, null when not
        // authenticated. Callers must handle both.
        if (!validateContext()) {
            return "";
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return null;
        }
        HashMap<String, Object> eventData = new HashMap<>();
        eventData.put("latitude", latitude);
        eventData.put("longitude", longitude);

        return AppState.createEvent(BKProperties.BKEventType.BK_EVENT_LOCATION, BKProperties.BKEventSubType.BK_EVENT_LOCATION.getValue(),
                eventData, false);
    }

    /**
     * This method should be invoked to create a BK event. Supports pre-defined PageView events besides custom events.
     *
     * @param eventName Event Name
     * @param eventData Event-data in the form of name/value pairs specific to your events
     * @param createSession Boolean status of session
     *
     * @return String Event ID
     */
    public String createEvent(String eventName, HashMap<String, Object> eventData, boolean createSession) {

        if (!validateContext()) {
            return "";
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return null;
        }

        /**
         * Check for user info app_uid capture state, if inactive trying to create event
         * Should emit an error log, and return
         */
        if(AppState.getInstance().userInfoAppUidState == 0) {
            BKUtilLogger.showErrorLog("bk", "BK USER_INFO_APPUID_STATE is inactive");
            return null;
        }


        /**
         * Check for data capture state, if a event is trying to be created when data capture state is active
         * Should emit an error log, and return
         */
        if(AppState.getInstance().dataOpt == 1) {
            BKUtilLogger.showErrorLog("bk", "BK DATA_OPT_STATE is active i.e 1");
            return null;
        }

        if(!JsonUtils.isValidEventName(eventName)){
            return null;
        }

        BKProperties.BKEventType eventType;
        int eventSubtype;
        // Only the exact names pageViewNative and pageViewWeb are page views, and they must carry
        // BK_CURRENT_PAGE. Every other valid name becomes a custom event with subtype 0.
        boolean bKPageNativeView = eventName.equals("pageViewNative");
        boolean bKPageWebView = eventName.equals("pageViewWeb");
        if (bKPageNativeView || bKPageWebView) {
            eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
            if (eventData != null && eventData.containsKey(BK_CURRENT_PAGE)) {
                if (bKPageNativeView) {
                    eventSubtype = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_NATIVE.getValue();
                } else {
                    eventSubtype = BKProperties.BKEventSubType.BK_EVENT_PAGEVIEW_WEB.getValue();
                }
            } else {
                BKUtilLogger.showErrorLog("bk",
                        "PageView Event's data should contain BK_CURRENT_PAGE key.");
                return null;
            }

        } else {

            // Custom events accept a null payload by replacing it with an empty map. Page-view
            // events reject a null payload before this point.
            if (eventData == null) {
                eventData = new HashMap<>();
            }
            eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
            eventSubtype = 0;
        }
        return AppState.createNamedEvent(eventName, eventType, eventSubtype, eventData, createSession);
    }

    /**
     * Invoke this method to close or end an earlier created event.
     *
     * @param eventId Event ID
     *
     *
     */
    public void closeEvent(String eventId) {
        if (!validateContext()) {
            return;
        }

        if (TextUtils.isEmpty(eventId)) {
            BKUtilLogger.showInfoLog("bk",
                    "EventID cannot be null");
            return;
        }
        AppState.closeEvent(eventId);
    }

    /**
     * Invoke this method to close or end an earlier created event. Additionally, a payload can be
     * passed with closeEvent.
     *
     * @param eventId Event ID
     * @param eventData Event data
     *
     *
     */
    public void closeEvent(String eventId, HashMap<String, Object> eventData) {
        if (!validateContext()) {
            return;
        }

        if (TextUtils.isEmpty(eventId)) {
            BKUtilLogger.showInfoLog("bk",
                    "EventID cannot be null. Provide a valid eventID");
            return;
        }
        BKProperties.BKEventType eventType = null;

        // The event type is taken from the id suffix: $c for custom, $p for page view, $i for
        // in-app purchase. Any other suffix leaves the type null when the payload is built.
        if (eventId.endsWith("$c")) {
            eventType = BKProperties.BKEventType.BK_EVENT_CUSTOM;
        } else if (eventId.endsWith("$p")) {
            eventType = BKProperties.BKEventType.BK_EVENT_PAGEVIEW;
        } else if (eventId.endsWith("$i")) {
            eventType = BKProperties.BKEventType.BK_EVENT_IN_APP_PURCHASE;
        }

        try {
            Object[] resultantEventData = JsonUtils.buildEventData(eventData,
                    eventType);

            AnalyticsManager.getInstance(context).closeEventWithData(eventId, resultantEventData);
        } catch (BKPayloadException e) {
            BKUtilLogger.showErrorLog("bk",
                    "Payload invalid. Please refer documentation.");
        }
    }

    /**
     * Invoke this method to close or end an earlier created event. Additionally, ratings can be
     * passed with closeEvent.
     *
     * @param eventId Event ID
     * @param rating any integer value
     *
     *
     */
    public void closeEvent(String eventId, int rating) {
        if (!validateContext()) {
            return;
        }
        // Unlike the other closeEvent overloads, this one does not check the event id and passes
        // an empty or null id through as is.
        AnalyticsManager.getInstance(context).closeEventWithRating(eventId, rating);
    }

    /**
     * Invoke this method to terminate the activity.
     *
     * @param context Application/Activity Context
     *
     */
    public void terminate(Context context) {

        // Only an Application or an Activity is accepted. Other context types, such as a Service,
        // are refused.
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if (!(context instanceof Application)
                && !(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context");
            return;
        }
        AnalyticsManager.getInstance(context).endSession();
        // The broadcast goes to the close action for this package, so open BK screens can close
        // themselves when the session ends.
        Intent endSessionIntent = new Intent(BKBaseActivity.getCloseAction(context));
        LocalBroadcastManager.getInstance(context).sendBroadcast(endSessionIntent);
        stopAds(null, BKActivityTypes.ACTIVITY_ANY);

        // Clearing authenticated makes every later API call refuse until initialisation runs
        // again.
        AppState.getInstance().sessionActive = false;
        AppState.getInstance().authenticated = false;
    }

    /**
     * Method to get the unique user id BK SDK generates for your app user.
     *
     * @param context app/activity context
     *
     * @return String user Id
     */
    public String getUserId(Context context) {
        // Reads through the stored SDK context, not the argument, and returns an empty string when
        // no user id has been stored yet.
        return PreferenceHelper.getInstance(this.context).getString("User_Id", "");
    }

    /**
     * Returns the badges stored for this app user.
     *
     * @param badgeAccessListener
     */
    public void getBadges(final BKBadgeAccessListener badgeAccessListener) {
        if (!validateContext()) {
            return;
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }

        DatabaseOperations dbOperations = new DatabaseOperations(context);
        // 11112 is the table identifier passed to queryTable. The result is delivered through the
        // callback, and the listener is called only when rows were returned.
        dbOperations.queryTable(11112, new DbCallback() {

            @Override
            public void onResult(ArrayList<ContentValues> badges, byte dbOperationSuccess,
                          int dbTableId) {
                if (badges != null) {
                    if (badgeAccessListener != null) {
                        List<HashMap<String, Object>> badgesList = BadgeUtils
                                .getBadgeList(QuadaVan.this.context, badges);
                        badgeAccessListener.onBadgesAvailable(badgesList);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "set the listener to get callback");
                    }
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Badges data not available:" + badges);
                }
            }
        });
    }

    /**
     * This method should be invoked as part of implementing analytics for your application
     *
     * @param dispatchCallback Dispatch Events Call back
     * @param clearEvents Boolean for clear events
     * @param context App/Activity Context
     */
    public void dispatchNow(Context context, boolean clearEvents, BKDispatchCallback dispatchCallback) {
        if (!validateContext()) {
            return;
        }

        AnalyticsManager.getInstance(context).dispatchEvents(dispatchCallback, clearEvents);
    }

    /**
     * This method should be invoked to set the location on BK services.
     *
     * @param loc Location obj
     */
    public void setLocation(Location loc) {
        if (!validateContext()) {
            return;
        }

        if (loc != null) {
            LocationUpdater locationManager = new LocationUpdater(
                    context);
            locationManager.updateLocation(loc.getLatitude(), loc.getLongitude());

        } else {
            BKUtilLogger.showInfoLog("bk", "Location cannot be null");
        }

    }

    /**
     * This method should be invoked to set the location on BK services.
     *
     * @param latitude the latitude value
     * @param longitude the longitude value
     */
    public void setLocation(double latitude, double longitude) {
        if (!validateContext()) {
            return;
        }

        // This null check repeats what validateContext has already confirmed.
        if (context != null) {
            LocationUpdater locationManager = new LocationUpdater(
                    context);
            locationManager.updateLocation(latitude, longitude);
        }
    }

    /**
     * This method should be invoked to set the user profile details on BK services. Note: When your user's personal details like username, email address,
     * profile avatar are captured and saved within the app. For the sake of reference, such details are referred to as User profile details.
     *
     * @param userInfo Bundle to set the user personal details.
     * @param userInfoCallback BKUserInfoCallback object to handle callback.
     */
    public void setUserInfoBundle(Bundle userInfo, BKUserInfoCallback userInfoCallback) {

        if (!validateContext()) {
            CoreLogger.log("BK validateContext failed");
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            }

            return;
        }
        // isBkAuthenticated also requires an AuthManager, which is stricter than the authenticated
        // flag alone. Every failure path reports false to the callback when one is given.
        if (!isBkAuthenticated()) {
            CoreLogger.log("BK not initialized/authenticated, ignoring user info update request:" + userInfo);
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            }

            return;
        }

        if (userInfo != null) {
            // The UserInfoManager constructor starts the upload itself, so the created object is
            // not kept.
            new UserInfoManager(context, userInfo, userInfoCallback);
        } else {
            BKUtilLogger.showInfoLog("bk", "UserInfo bundle cannot be null");
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            }

        }
    }

    /**
     * Call to display the Inbox activity.
     *
     * @param context App/Activity Context
     * @param callback provide the activity callback
     *
     */
    public void showInbox(Context context, BKActivityCallback callback) {
        if (!validateContext()) {
            return;
        }

        if (context == null || callback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if (!(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        AppState.getInstance().activityCallback = callback;
        Intent intent = new Intent(context, BKInboxActivity.class);
        context.startActivity(intent);
    }

    public void handlePushNotification(Context context, Bundle payload) {

        if (payload == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        }
        // Push handling can arrive before initialisation, for example when the app is launched by
        // a notification, so the context is set here if it is still missing.
        if (this.context == null) {
            initContext(context);
        }
        BKUtilLogger.showInfoLog("bk_test", "pushpayload handlePushNotification:" + payload);
        PushNotificationHandler bkPushNotificationHandler = new PushNotificationHandler();
        bkPushNotificationHandler.handle(payload, context);
    }

    public void buildEnhancedPushNotification(Context context, Bundle payload, boolean appInForground) {
        AppState.getInstance().buildEnhancedPushNotification(context, payload, appInForground);
    }

    /**
     * Use this method to set the analytics dispatch interval
     *
     * @param timeinmilliSeconds dispatch interval
     */
    public void setDispatchEventTime(long timeinmilliSeconds) {
        if (!validateContext()) {
            return;
        }

        AnalyticsManager.getInstance(context).setDispatchInterval(timeinmilliSeconds);
    }


    /**
     * Call to stop the particular ad or stop all ads
     *
     * @param adView banner ad view
     * @param type BKActivityTypes
     */
    public void stopAds(View adView, BKActivityTypes type) {
        if (!validateContext()) {
            return;
        }
        // A non-banner view is logged as invalid, but stopAd is still called with it.
        if (adView != null) {
            if (!(adView instanceof BKBannerPagerView)) {
                BKUtilLogger.showErrorLog("bk", "Invalid View, should be the same view that upshot returned");
            }
            AdsManager.stopAd(adView);
        } else {
            // Only ACTIVITY_BANNER_AD, ACTIVITY_CUSTOM_AD and ACTIVITY_ANY are accepted when no
            // view is given.
            if (type != BKActivityTypes.ACTIVITY_BANNER_AD && type != BKActivityTypes.ACTIVITY_CUSTOM_AD && type != BKActivityTypes.ACTIVITY_ANY) {
                BKUtilLogger.showErrorLog("bk",
                        "Stop Ads : Invalid ad type, should be BKActivityTypes.ACTIVITY_BANNER_AD or BKActivityTypes.ACTIVITY_CUSTOM_AD orBKActivityTypes.ACTIVITY_ANY");
                return;
            }
            if (type == BKActivityTypes.ACTIVITY_BANNER_AD) {
                AdsManager.stopBannerAds();
            } else if (type == BKActivityTypes.ACTIVITY_CUSTOM_AD) {
                AdsManager.stopCustomAds();
            } else {
                AdsManager.stopAllAds();
            }
        }
    }

    /**
     * Call to get specific activity type, using the activityPresentType and activityCallback implementor can customize the appearance of the activity.
     * If activity is not available for the passed BKActivityTypes. onErrorCallback
     *
     * @param context App/Activity Context
     * @param activityPresentType BKActivityTypes
     * @param tag tag
     * @param activityCallback BKActivityCallback
     */
    public void getActivity(Context context, BKActivityTypes activityPresentType, String tag, BKActivityCallback activityCallback) {

        BKUtilLogger.showErrorLog("bk", "tag:" + tag);
        if (!validateContext()) {
            return;
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityPresentType);
        if (context == null || activityPresentType == null || activityCallback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if (!(context instanceof Application)
                && !(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context getActivity");
            return;
        }

        AppState.getInstance().activityCallback = activityCallback;

        if (activityPresenter == null) {
            activityPresenter = new ActivityPresenter(context);
        }
        boolean invalid = false;
        // When the rule engine is not ready, journeys are skipped and the request falls back to
        // presenting any activity of the requested type.
        RuleEngine ruleEngine = AppState.getInstance().ruleEngine;
        if (ruleEngine == null || !ruleEngine.isInitialized()) {
            BKUtilLogger.showErrorLog("bk_test", "Journey | Rule Engine is not initialized.");
            invalid = true;
        }
        JourneyEngine.ExecutionDetails journeyExecutionDetails = null;
        JourneyEngine journeyEngine = AppState.getInstance().journeyEngine;
        if (journeyEngine != null && !invalid) {
            journeyExecutionDetails = journeyEngine.getExecutionDetails(activityPresentType.getValue(), "");
        }
        // A specific activity is shown only when the journey step has type "i" and status
        // "active". Every other case falls back to presenting by type.
        if (journeyExecutionDetails != null && "i".equals(journeyExecutionDetails.getType())
                && "active".equals(journeyExecutionDetails.getStatus())) {
            activityPresenter.presentActivity(journeyExecutionDetails.getActivityId());
        } else {
            activityPresenter.presentActivityOfType(activityPresentType, tag);
        }

    }

    /**
     * Call to get specific activity type, using the activityPresentType and activityCallback implementor can customize the appearance of the activity.
     * If activity is not available for the passed BKActivityTypes. onErrorCallback
     *
     * @param context App/Activity Context
     * @param activityPresentType BKActivityTypes
     * @param tag tag
     * @param activityCallback BKBannerAdCallback
     */
    public void getActivity(Context context, BKActivityTypes activityPresentType, String tag, BKBannerAdCallback activityCallback) {

        if (!validateContext()) {
            return;
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        BKUtilLogger.showInfoLog("bk_test", "BKActivityTypes=========" + activityPresentType);
        if (context == null || activityPresentType == null || activityCallback == null) {
            BKUtilLogger.showErrorLog("bk", "Invalid parameters");
            return;
        } else if (!(context instanceof Application)
                && !(context instanceof Activity)) {
            BKUtilLogger.showErrorLog("bk", "Invalid context getActivity");
            return;
        }

        AppState.getInstance().bannerAdCallback = activityCallback;
        AppState.getInstance().bannerAdTag = tag;

        BKBannerPagerView bannerView = AdsManager.getBannerView(activityPresentType, tag);
        if (bannerView != null) {
            // A cached banner view may still be attached to an earlier parent. It is detached
            // first, because a view with a parent cannot be added to another ViewGroup.
            ViewGroup parent = (ViewGroup) bannerView.getParent();
            if (parent != null) {
                parent.removeView(bannerView);
            }
            activityCallback.getBannerView(bannerView, tag);
        } else {
            // A null tag is normalised to an empty string only for the presenter. The stored
            // bannerAdTag keeps the original value.
            if (TextUtils.isEmpty(tag)) {
                tag = "";
            }
            if (activityPresenter == null) {
                activityPresenter = new ActivityPresenter(context);
            }
            activityPresenter.presentActivityOfType(activityPresentType, tag);

        }
    }


    /**
     * Call to get specific activity type, this call will provide the any active campaign present in the BK Back-office the implementor can customize
     * the appearance of the activity. If activity is not available for the passed BKActivityTypes. onErrorCallback
     *
     * @param tag tag
     * @param activityCallback BKActivityCallback
     */
    public void getActivity(String tag, BKActivityCallback activityCallback) {

        if (!validateContext()) {
            return;
        }
        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }
        AppState.getInstance().activityCallback = activityCallback;
        if (activityPresenter == null) {
            activityPresenter = new ActivityPresenter(context);
        }
        activityPresenter.presentActivity(tag);
    }

    /**
     * Call this method after the tutorial has been removed.
     *
     * @param context Application/Activity Context
     */
    public void removeTutorial(Context context) {
        if (context == null)
            return;
        Intent removeTutorialIntent = new Intent(context.getPackageName() + ".removetutorial");
        LocalBroadcastManager.getInstance(context).sendBroadcast(removeTutorialIntent);
    }

    /**
     * Call this with your developer configured interface preferences.
     *
     * @param uiPreference BKUIPrefComponents
     *
     *
     */
    public void setUIPreferences(BKUIPrefComponents uiPreference) {
        AppState.getInstance().uiPreferences = uiPreference;
    }

    /**
     * Call this method to fetch the user's inbox data.
     *
     * @param inboxListener BKInboxAccessListner
     *
     */

    public void fetchInboxInfo(final BKInboxAccessListener inboxListener) {
        if (!validateContext()) {
            return;
        }

        if (!AppState.getInstance().authenticated) {
            BKUtilLogger.showErrorLog("bk", "BK is not authenticated yet.");
            return;
        }

        BKUtilLogger.showInfoLog("bk_test", "fetchInboxInfo available:");
        String dummyActivityId = AppState.getInstance().inboxActivityId;
        DatabaseOperations dbOperations = new DatabaseOperations(context);

        // 1212121 is the table identifier passed to queryActivities. A null result is turned into
        // an empty list so the listener still receives a call.
        dbOperations.queryActivities(dummyActivityId, 1212121, new DbCallback() {

            @Override
            public void onResult(ArrayList<ContentValues> inboxData, byte dbOperationSuccess, int dbTableId) {
                if (inboxData == null) {
                    inboxData = new ArrayList<>();
                    BKUtilLogger.showInfoLog("bk_test", "No messages to display'");

                }
                if (inboxListener != null) {
                    deliverInboxMessages(inboxData, inboxListener);
                }
            }
        });

    }

    private void deliverInboxMessages(ArrayList<ContentValues> inboxData,
                                      BKInboxAccessListener bkInboxAccessListener) {
        List<HashMap<String, Object>> inboxMessages = new ArrayList<>();
        for (ContentValues cv : inboxData) {
            List<String> tags = new ArrayList<>();
            String actName = cv.getAsString("ActName");
            String actId = cv.getAsString("ActID");
            // getAsInteger returns an Integer, and unboxing it here throws if the column is
            // missing.
            int allUsersFlag = cv.getAsInteger("allUsers");
            String campaignId = cv.getAsString("CampaignID");
            String type = cv.getAsString("ActType");
            int taken = cv.getAsInteger("ActStatus");
            JSONObject actData = com.quadavan.core.util.JsonUtils
                    .toJsonObject(cv.getAsString("ActivityData"));
            String dataName = "";
            String title = "";
            String description = "";
            if (actData != null) {
                try {
                    // getString throws when name is absent. Such rows are dropped by the catch
                    // block below, while rows with no tag array or no ActivityData at all are kept
                    // with empty fields.
                    JSONArray array = actData.optJSONArray("tag");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            tags.add(array.get(i).toString());
                        }
                    }
                    dataName = actData.getString("name");
                    if (actData.has("title")) {
                        title = actData.getString("title");
                    }
                    if (actData.has("description")) {
                        description = actData.getString("description");
                    }

                } catch (JSONException e) {
                    BKUtilLogger.showErrorLog("bk_test", "Exception", e);
                    // skip messages whose activity data cannot be parsed
                    continue;
                }
            }
            HashMap<String, Object> activityMap = new HashMap<>();
            activityMap.put("actName", dataName);
            activityMap.put("activityId", ActivityKeys.buildKey(actId, campaignId));
            activityMap.put("tags", tags);
            activityMap.put("title", title);
            activityMap.put("description", description);
            activityMap.put("taken", taken);
            activityMap.put("type", type);
            activityMap.put("allUsersFlag", allUsersFlag);
            HashMap<String, Object> inboxMessageMap = new HashMap<>();
            inboxMessageMap.put("activities", activityMap);
            inboxMessageMap.put("name", actName);
            inboxMessages.add(inboxMessageMap);
        }
        bkInboxAccessListener.onMessagesAvailable(inboxMessages);

    }

    /**
     * Call this method to get the current version of BK SDK
     *
     * @return string
     *
     */
    public String getSdkVersion() {
        // The logged version has four components but only three are returned, so the log text and
        // the return value differ.
        BKUtilLogger.showInfoLog("bk_test", "BK SDK Version: 1.5.8.8");
        return "1.5.8";
    }

    /**
     * Call this method to delete all BK local data including creatives
     *
     * @param context App/Activity Context
     *
     */
    public void resetQuadaVanData(Context context) {
        // Deletes the inbox files and the QuadaVan database. In-memory state and preferences
        // are left untouched.
        File inboxRoot = new File(InboxManager.getBasePath(context));
        FileUtil.deleteRecursively(inboxRoot);
        context.deleteDatabase("QuadaVan");
    }

    /**
     * Returns whether BK is authenticated.
     *
     * @return boolean
     **/
    public boolean isBkAuthenticated() {
        return authHandler != null && AppState.getInstance().authenticated;
    }

    /**
     * Call this to get user details from BK
     *
     * @param keys Get User Details
     */
    public Map<String, Object> getUserDetails(Set<String> keys) {
        Map<String, Object> userDetails = new HashMap<>();

        // Without a context, this returns an empty mutable map instead of null.
        if (context == null) {
            BKUtilLogger.showErrorLog("bk", "BK not yet initialized");
        } else {
            userDetails = AppState.getInstance().getUserDetails(context, keys);
        }

        return userDetails;
    }

    /**
     * Call this to log push registration or deregistrations
     *
     * @param context App/Activity Context
     * @param pushData Map containing push data
     * @param completionBlock BKPushCompletionBlock is a block to call when the event is successfully sent.
     */
    public void sendPushDetails(Context context, Map<String, Object> pushData,
                                BKPushCompletionBlock completionBlock) {
        if (isBkAuthenticated()) {
            AppState.getInstance().sendPushDetails(context, pushData, completionBlock);
        } else {
            CoreLogger.log("Unable to send push details. BK is not authenticated yet.");
        }
    }

    /**
     * Use this API to allow/disallow data to be collected pertaining to users, locations and events
     *
     * @param disableDataCapture true to disable data capture, false to allow data capture as usual
     * @param context App/Activity Context
     * @param completionBlock Call back for the event
     */
    public void disableUser(boolean disableDataCapture, Context context, QuadaVanUserStateCompletion completionBlock) {
        if (isBkAuthenticated()) {
            if (disableDataCapture) {
                AppState.getInstance().disableUser(context, completionBlock);
            } else {
                AppState.getInstance().enableUser(context, completionBlock);
            }

            // After switching data capture, the session is reset, and disableDataCapture is passed
            // along as the final argument.
            if (authHandler != null) {
                authHandler.resetSession(context, true, true, disableDataCapture);
            }
        } else {
            CoreLogger.log("Unable to set out out. BK is not authenticated yet.");
        }
    }
}
