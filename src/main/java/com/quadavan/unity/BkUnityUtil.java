/*
 * Wraps the QuadaVan SDK for callers that pass JSON strings and plain listener interfaces. Each
 * method parses its JSON input into a Map or Bundle, forwards it to QuadaVan.getBKInstance(), and
 * turns SDK results back into JSON strings. Private adapter classes translate the SDK callback
 * types into the simpler listener interfaces declared here. startQuadaVanEngine is the only method
 * that calls QuadaVan.initialiseQuadaVan, and it also requests runtime permissions.
 * getAchievements and getInbox block the calling thread on a CountDownLatch until the SDK's
 * listener fires. The one shared state is the push listener held by the singleton.
 */
package com.quadavan.unity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKBadgeAccessListener;
import com.quadavan.callback.BKDispatchCallback;
import com.quadavan.callback.BKInboxAccessListener;
import com.quadavan.callback.BKPushCompletionBlock;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.callback.QuadaVanUserStateCompletion;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.JsonUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton whose only per-instance state is pushListener; the other instance methods just
 * delegate to the SDK and keep nothing between calls.
 */
public class BkUnityUtil {

    //Singleton instance
    private static final BkUnityUtil instance = new BkUnityUtil();
    //callbacks
    private BkUnityPushListener pushListener;

    /**
     * Returns the instance created eagerly in a static final field when the class loads, so every
     * caller sees the same pushListener.
     */
    public static BkUnityUtil getInstance() {
        return instance;
    }

    /**
     * Private constructor
     */
    private BkUnityUtil() {

    }


    /** Interface for push notification data
     *
     */
    public interface BkUnityPushListener {
        /**
         * Push action performed
         *
         * @param type action type
         * @param data notification data passed along
         */
        void onBkPushAction(String type, String data);
    }

    /**
     * Receives the SDK's authentication result through InitAuthCallbackAdapter after
     * startQuadaVanEngine.
     */
    public interface BkUnityInitListener {
        /**
         * This callback triggered on authentication success
         */
        void onAuthenticationSuccess();

        /**
         * This callback triggered on authentication error
         */
        void onAuthenticationError(String msg);
    }

    /**
     * Receives the result of dispatchNow through DispatchCallbackAdapter.
     */
    public interface BkUnityDispatchCallback {
        /**
         * <p>
         * Called when the dispatch is complete.
         * </p>
         */
        void onDispatchComplete(boolean isAnyDataAvailable);

    }

    /**
     * Activity types arrive as the decimal string of BKActivityTypes.getValue(), and action
     * parameters arrive as one JSON object string.
     */
    public interface BkUnityActivityListener {

        /**
         * This callback called when activity apears
         */
        void onBkActivityDidAppear(String type);

        /**
         * This callback called when activity dismisses
         */
        void onBkActivityDidDismiss(String type);

        /**
         * This callback is called with @param parameters then user clicked on any of the action of the activity
         */
        void onBkActivityPrformedAction(String parameters);
    }
    /**
     * Forwards both authentication outcomes to the wrapped listener unchanged.
     */
    private static class InitAuthCallbackAdapter implements BKAuthCallback {
        private final BkUnityInitListener listener;

        public InitAuthCallbackAdapter(BkUnityInitListener listener) {
            this.listener = listener;
        }

        @Override
        public void onAuthenticationError(String msg) {
            listener.onAuthenticationError(msg);
        }

        @Override
        public void onAuthenticationSuccess() {
            listener.onAuthenticationSuccess();
        }
    }
    /**
     * Error codes are only logged and never reach the wrapped listener; creation and destruction
     * are reported with the type's numeric value as a string.
     */
    private static class ActivityCallbackAdapter implements BKActivityCallback {
        private final BkUnityActivityListener listener;

        public ActivityCallbackAdapter(BkUnityActivityListener listener) {
            this.listener = listener;
        }

        @Override
        public void onActivityError(int code) {
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK Acitivity error: " + code);
        }

        @Override
        public void onActivityCreated(BKActivityTypes type) {
            listener.onBkActivityDidAppear(String.valueOf(type.getValue()));
        }

        @Override
        public void onActivityDestroyed(BKActivityTypes type) {
            listener.onBkActivityDidDismiss(String.valueOf(type.getValue()));
        }

        @Override
        public void quadaVanActivityPerformedActionWithParams(
                BKActivityTypes type, Map<String, Object> params) {
            // Writes into the map the SDK handed over, so an existing "activityType" entry is
            // replaced; a type whose value is 7 adds "activityType":"7".
            params.put("activityType", String.valueOf(type.getValue()));
            JSONObject result = new JSONObject();
            // Each key is copied on its own, so a value JSONObject rejects, such as a NaN double,
            // drops only that key and the rest still reach the listener.
            for (String key: params.keySet()){
                try {
                    result.put(key, params.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            listener.onBkActivityPrformedAction(result.toString());
        }
    }


    /**
     * Passes the SDK's dispatch result straight to the caller's callback.
     */
    private static class DispatchCallbackAdapter implements BKDispatchCallback{
        private final BkUnityDispatchCallback callback;

        public DispatchCallbackAdapter(BkUnityDispatchCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDispatchComplete(boolean isAnyDataAvailable) {
            callback.onDispatchComplete(isAnyDataAvailable);
        }
    }


    /**
     * Start the Engine
     * @param activity     from where this engine started
     * @param listener     with a BkUnityInitListener object, to get callback in case of success, failure.
     */
    public void startQuadaVanEngine(final Activity activity, BkUnityInitListener listener) {

        // On API levels below 23 this array is empty, so no location permission can be collected
        // below.
        String[] deniedPermissions = getAllDeniedPermissions(activity);
        Set<String> permissions = new HashSet<>();
        // Storage is always requested, whether or not it is already granted; location permissions
        // are only added when they are denied.
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // If the config can't be read or parsed, the location step is skipped, but the fragment is
        // still added with the storage permission.
        try {
            JSONObject jsonObject = AppState.readConfig(activity);
            BKUtilLogger.devV(" upshotconfig location:" + jsonObject.optBoolean("location"));
            // A location permission is collected only when the config flag "location" is true and
            // that permission is currently denied. The collected set is asked for below through
            // BkPermissionFragment.
            if (jsonObject.optBoolean("location")) {
                for (String permission : deniedPermissions) {
                    if (permission.contains("LOCATION")) {
                        permissions.add(permission);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // FragmentTransaction.commit only schedules the transaction, so the permission request
        // runs after this method returns, and SDK initialisation below does not wait for the
        // user's answer. HashSet order makes the array order unspecified.
        activity.getFragmentManager().beginTransaction()
                .add(BkPermissionFragment.newInstance(permissions.toArray(new String[0]), null), "BkPermissionFragment")
                .commit();

        try {
            // The returned instance is ignored; anything thrown here is caught together with
            // initialisation failures below.
            QuadaVan.getBKInstance();
            // The application context is passed rather than the activity. If this throws, the
            // exception is only printed and this method calls neither listener method.
            QuadaVan.initialiseQuadaVan(activity.getApplicationContext(), new InitAuthCallbackAdapter(listener));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates a location event..
     *
     * @param lat latitude.
     * @param lng longitude.
     * @return event Id.
     */
    public String createLocationEvent(double lat, double lng) {
        // Passes the coordinates through and returns whatever identifier the SDK produces.
        return QuadaVan.getBKInstance().createLocationEvent(lat, lng);
    }

    /**
     * Resets the QuadaVan data.
     *
     * @param context context.
     */
    public void resetQuadaVanData(Context context) {
        QuadaVan.getBKInstance().resetQuadaVanData(context);
    }

    /**
     * The <code>createEvent</code>  method returns an event
     * <code> eventName </code> and  <code> params </code>
     *
     * @param params    parameters of event.
     * @param eventName event name.
     * @return event Id.
     */
    public String createEvent(String params, String eventName, boolean invokeFlag) {
        try {
            // params must be the text of a JSON object; a JSON array or malformed text raises
            // JSONException and the method returns null.
            Map<String, Object> paramsMap = JsonUtils.toMap(new JSONObject(params));
            // invokeFlag is forwarded unchanged; createPageViewEvent instead always passes true.
            return QuadaVan.getBKInstance().createEvent(eventName, (HashMap<String, Object>) paramsMap, invokeFlag);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK create event, invalid payload.", e);
            return null;
        }
    }

    /**
     * Closes the event with the matching event identifier.
     *
     * @param eventIdentifier the identifier received from createEvent.
     */
    public void closeEvent(String eventIdentifier) {
        QuadaVan.getBKInstance().closeEvent(eventIdentifier);
    }

    /**
     * create page view event for a particular screen name.
     *
     * @param screenName screen name.
     * @param params     params for particular screen name.
     * @return Event id Or null on failure.
     */
    public String createPageViewEvent(String screenName, String params) {
        try {
            Map<String, Object> paramsMap;
            // A null or empty params string gives an empty map, so a page view can be recorded
            // with only the screen name.
            if (TextUtils.isEmpty(params)) {
                paramsMap = new HashMap<>();
            } else {
                paramsMap = JsonUtils.toMap(new JSONObject(params));
            }
            // Put after parsing, so it overrides any pageTo already in params:
            // {"pageTo":"a","x":1} with screenName "Home" becomes {"pageTo":"Home","x":1}.
            paramsMap.put("pageTo", screenName);
            // Page views are always sent under the fixed event name "pageViewNative" with the
            // invoke flag set.
            return QuadaVan.getBKInstance().createEvent("pageViewNative", (HashMap<String, Object>) paramsMap, true);
        } catch (JSONException e) {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("BkUnityUtil", "BK createPageViewEvent, paramsJson is invalid", e);
            return null;
        }
    }

    /**
     * <p>
     * Please call this to dispatch the analytics data to the  server immediately.
     * </p>
     *
     * @param context  Android context.
     */
    public void dispatchNow(Context context, boolean interval, BkUnityDispatchCallback dispatchCallback) {
        // The interval flag is forwarded as is, and the caller's callback is wrapped so it gets
        // only the boolean result.
        QuadaVan.getBKInstance().dispatchNow(context, interval, new DispatchCallbackAdapter(dispatchCallback));
    }

    /**
     * The <code>showActivity</code>
     *
     * @param activityType type of BK Activity.
     * @param activityName name of the activity.
     */
    public void showActivity(Context context, int activityType, String activityName, BkUnityActivityListener listener) {
        // -1 stands for "any activity" and becomes ACTIVITY_ANY; any other integer is left for
        // BKActivityTypes.parse to interpret.
        if (activityType == -1) {
            activityType = BKActivityTypes.ACTIVITY_ANY.getValue();
        }
        QuadaVan.getBKInstance().getActivity(context
                , BKActivityTypes.parse(activityType), activityName
                , new ActivityCallbackAdapter(listener));
    }

    public void removeTutorial(Context context) {
        QuadaVan.getBKInstance().removeTutorial(context);
    }

    /**
     * Splits the caller's JSON into known profile fields, written to the bundle under SDK key
     * names, and everything else, packed under "others". Most keys map to themselves; a few are
     * renamed, for example "token" becomes "gcm" and "appuID" becomes "appuid". The map is rebuilt
     * on every call.
     */
    public void setUserInfo(String userDetails, BKUserInfoCallback userInfoCallback) {
        Map<String, String> propertyMap = new HashMap<>();
        propertyMap.put("lastName", "lastName");
        propertyMap.put("middleName", "middleName");
        propertyMap.put("firstName", "firstName");
        propertyMap.put("language", "language");
        propertyMap.put("occupation", "occupation");
        propertyMap.put("qualification", "qualification");
        propertyMap.put("phone", "phone");
        propertyMap.put("localeCode", "localeCode");
        propertyMap.put("userName", "userName");
        propertyMap.put("email", "email");
        propertyMap.put("appuID", "appuid");
        propertyMap.put("facebookID", "facebook");
        propertyMap.put("twitterID", "twitter");
        propertyMap.put("foursquareID", "foursquare");
        propertyMap.put("linkedinID", "linkedin");
        propertyMap.put("googleplusID", "googleplus");
        propertyMap.put("enterpriseUID", "enterpriseuid");
        propertyMap.put("advertisingID", "advertisingid");
        propertyMap.put("instagramID", "instagramID");
        propertyMap.put("pinterest", "pinterest");
        propertyMap.put("token", "gcm");
        propertyMap.put("gender", "gender");
        propertyMap.put("maritalStatus", "maritalStatus");
        propertyMap.put("year", "year");
        propertyMap.put("month", "month");
        propertyMap.put("day", "day");
        propertyMap.put("age", "age");
        propertyMap.put("email_opt", "email_opt");
        propertyMap.put("push_opt", "push_opt");
        propertyMap.put("sms_opt", "sms_opt");
        propertyMap.put("data_opt", "data_opt");
        propertyMap.put("ip_opt", "ip_opt");
        try {
            JSONObject jsonObject = new JSONObject(userDetails);
            JSONObject customPropertiesObject = new JSONObject();
            Bundle bundle = new Bundle();
            // Iteration follows JSONObject key order, so with duplicate source keys the JSON
            // parser has already kept only one value.
            for (final Iterator<String> iterator = jsonObject.keys(); iterator.hasNext(); ) {
                final String key = iterator.next();
                Object value = jsonObject.get(key);
                if (propertyMap.containsKey(key)) {
                    String mappingKey =propertyMap.get(key);
                    // The bundle type follows the parsed JSON type: Integer gives putInt, Float or
                    // Double is narrowed to float, and everything else, including Long values
                    // beyond int range, booleans and nested objects, is stored as its string.
                    // Example: {"age":30,"token":"t","score":5} puts int age=30 and string
                    // gcm="t", and sends score under "others".
                    if (value instanceof Integer) {
                        bundle.putInt(mappingKey ,jsonObject.optInt(key));
                    } else if (value instanceof Float || value instanceof Double) {
                        bundle.putFloat(mappingKey, (float) jsonObject.optDouble(key));
                    } else {
                        bundle.putString(mappingKey,jsonObject.optString(key));
                    }
                } else {
                    // lat and lng are not in propertyMap, so they land here and are sent under
                    // "others" as well as passed to setLocation below.
                    customPropertiesObject.put(key, value);
                }
            }
            // "others" is only added when at least one unknown key was seen.
            if (customPropertiesObject.length() != 0) {
                bundle.putSerializable("others", (HashMap<String,Object>) JsonUtils.toMap(customPropertiesObject));
            }
            // User info is handed to the SDK before the location is set, and the callback belongs
            // to this upload only.
            QuadaVan.getBKInstance().setUserInfoBundle( bundle, userInfoCallback);
            // Location is set only when both keys exist; a non-numeric value becomes NaN through
            // optDouble.
            if (jsonObject.has("lat") && jsonObject.has("lng")) {
                double lat = jsonObject.optDouble("lat");
                double lng = jsonObject.optDouble("lng");
                QuadaVan.getBKInstance().setLocation(lat, lng);
            }

        } catch (JSONException e) {
            // On malformed JSON nothing is sent and userInfoCallback is told it failed.
            e.printStackTrace();
            // The callback may be null, so failure is reported only when one was given.
            if (userInfoCallback != null) {
                userInfoCallback.onUserInfoUploaded(false);
            }
        }
    }

    public void terminate(Context context) {
        QuadaVan.getBKInstance().terminate(context);
    }

    /**
     * Returns the permissions requested in the manifest that are not currently granted. Below API
     * 23 an empty array is returned without checking. If package lookup fails, the exception is
     * printed and whatever was collected, usually nothing, is returned.
     */
    public static String[] getAllDeniedPermissions(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return new String[0];
        Set<String> permissions = new HashSet<>();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                        permissions.add(p);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return permissions.toArray(new String[permissions.size()]);
    }

    /**
     * Copies the SDK's user details into a JSON string entry by entry; an entry JSONObject rejects
     * is skipped rather than failing the whole result.
     */
    public String getUserInfo() {
        Map<String, Object> userDetailsMap = QuadaVan.getBKInstance().getUserDetails(null);
        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, Object> entry : userDetailsMap.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject.toString();
    }

    /**
     * Blocks the calling thread until the SDK calls onBadgesAvailable; there is no timeout, so the
     * SDK must deliver that callback on another thread or before getBadges returns. The result has
     * the form {"active_list":[...],"inactive_list":[...]}.
     */
    public String getAchievements() {
        final CountDownLatch signal = new CountDownLatch(1);
        JSONObject jsonObject =new JSONObject();
        JSONArray activeList = new JSONArray();
        JSONArray inactiveList = new JSONArray();
        try {
            // The arrays are attached before they are filled; JSONObject keeps these references,
            // so badges added in the callback appear in the returned string.
            jsonObject.put("active_list", activeList);
            jsonObject.put("inactive_list", inactiveList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QuadaVan.getBKInstance().getBadges(new BKBadgeAccessListener() {
            @Override
            public void onBadgesAvailable(List<HashMap<String, Object>> badges) {
                for (Map<String, Object> badgeMap : badges) {
                    JSONObject badgeObject = new JSONObject();
                    boolean isActive = false;
                    for (Map.Entry<String, Object> entry : badgeMap.entrySet()) {
                        String key = entry.getKey();
                        Object value = entry.getValue();
                        try {
                            // Only the listed keys are copied, some renamed (id to badge, desc to
                            // badgeDesc, image to imagePath, at to achivedTime); any other key in
                            // the badge map is dropped.
                            if(key.equals("id")){
                                badgeObject.put( "badge",value);
                            }
                            if(key.equals("desc")){
                                badgeObject.put( "badgeDesc",value);
                            }
                            if(key.equals("image")){
                                badgeObject.put( "imagePath",value);
                            }
                            if(key.equals("activityName")){
                                badgeObject.put( "activityName",value);
                            }
                            if(key.equals("title")){
                                badgeObject.put( "title",value);
                            }
                            if(key.equals("tags")){
                                badgeObject.put( "tags",value);
                            }
                            if(key.equals("status")){
                                badgeObject.put( "status",value);
                            }
                            if(key.equals("campaignName")){
                                badgeObject.put( "campaignName",value);
                            }
                            // The presence of an "at" entry alone marks the badge active, whatever
                            // its value.
                            if(key.equals("at")){
                                badgeObject.put( "achivedTime",value);
                                isActive = true;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if(isActive){
                        activeList.put(badgeObject);
                    }else {
                        inactiveList.put(badgeObject);
                    }
                }
                signal.countDown();
            }
        });
        try {
            // If interrupted, the method returns whatever has been collected so far, possibly two
            // empty lists.
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Opens an activity by its identifier instead of by type and name, reusing the same adapter as
     * showActivity.
     */
    public void showActivityWithId(String actId, BkUnityActivityListener listener) {
        QuadaVan.getBKInstance().getActivity(actId, new ActivityCallbackAdapter(listener));
    }

    /**
     * Waits on a latch like getAchievements, then calls the callback on this same thread with
     * {"Activities":[...]}, one element per inbox message.
     */
    public void getInbox( final BkUnityInboxCallback callback) {
        final CountDownLatch signal = new CountDownLatch(1);
        final JSONArray activitiesArray  = new JSONArray();
        QuadaVan.getBKInstance().fetchInboxInfo(new BKInboxAccessListener() {
            @Override
            public void onMessagesAvailable(List<HashMap<String, Object>> inboxMessages) {
                for (Map<String, Object> messageMap : inboxMessages) {
                    JSONObject inboxMessage = new JSONObject();
                    for (Map.Entry<String, Object> entry : messageMap.entrySet()) {

                        try {
                            String key = entry.getKey();
                            // Matched case-insensitively; the value is read as a single map and
                            // stored as a one-element array under the key's original spelling.
                            if(key.equalsIgnoreCase("activities")){
                                JSONArray activities = new JSONArray();
                                HashMap<String,Object> activityMap =  (HashMap<String, Object>) entry.getValue();
                                JSONObject activityJson =new JSONObject();
                                for (Map.Entry<String, Object> activityEntry : activityMap.entrySet()) {
                                    activityJson.put(activityEntry.getKey(), activityEntry.getValue());
                                }

                                activities.put(activityJson);
                                inboxMessage.put(key, activities);
                            }else {
                                // Every other entry is copied unchanged; a value JSONObject
                                // rejects only drops that key.
                                inboxMessage.put(key, entry.getValue());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Each message is appended even if some of its keys failed to copy.
                    activitiesArray.put(inboxMessage);
                }
                signal.countDown();
            }
        });
        try {
            signal.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        JSONObject result = new JSONObject();
        try {
            result.put("Activities", activitiesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs only after the latch is released or the wait is interrupted.
        callback.onInboxReceived(result.toString());
    }

    public interface BkUnityInboxCallback {
        void onInboxReceived(String result);
    }
    public void setApplicationPlatform(){

    }

    /**
     * Malformed JSON is only printed, and the SDK is not called; the sync flag is forwarded
     * unchanged.
     */
    public static void buildEnhancedPushNotification(@NonNull Context context, String data, boolean sync) {
        try {
            JSONObject jsonObject =  new JSONObject(data);
            Bundle bundle = jsonToBundle(jsonObject);
            QuadaVan.getBKInstance().buildEnhancedPushNotification(context, bundle, sync);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @NonNull
    private static Bundle jsonToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            bundle.putString(key, jsonObject.optString(key));
        }
        return bundle;
    }

    /**
     * Unlike buildEnhancedPushNotification, a payload that is not a JSON object is still
     * delivered, as one raw string under the key "bk".
     */
    public void handlePushNotification(@NonNull Context context, String payload) {
        try {
            JSONObject jsonObject = new JSONObject(payload);
            Bundle data = jsonToBundle(jsonObject);
            QuadaVan.getBKInstance().handlePushNotification(
                    context, data);
        } catch (JSONException e) {
            Bundle data = new Bundle();
            data.putString("bk", payload);
            QuadaVan.getBKInstance().handlePushNotification(
                    context, data);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops later push actions from being forwarded.
     */
    public static void registerBkPushListener(BkUnityPushListener listener) {
        BkUnityUtil bkUnityUtil = BkUnityUtil.getInstance();
        bkUnityUtil.pushListener = listener;
    }

    /**
     * Push actions that arrive while no listener is registered are dropped, not queued.
     */
    public static void notifyBkPushAction(String type, String data) {
        BkUnityUtil bkUnityUtil = BkUnityUtil.getInstance();
        if (bkUnityUtil.pushListener != null) {
            bkUnityUtil.pushListener.onBkPushAction(type, data);
        }
    }

    /**
     * Arguments are forwarded with the boolean before the context, matching the SDK method's
     * order.
     */
    public static void disableUser(Context applicationContext, boolean userEnabled, QuadaVanUserStateCompletion stateCompletion) {
        QuadaVan.getBKInstance().disableUser(userEnabled, applicationContext, stateCompletion);
    }

    /**
     * Builds a map with "pushPayload" and "userInfo" (each a shallow copy of its JSON object, so
     * nested values stay JSONObject or JSONArray) and "tag". Example: {"tag":"x"} becomes
     * pushPayload={}, userInfo={}, tag="x".
     */
    public static void sendPushDetails(Context context, String data, BKPushCompletionBlock block) {
        Map<String, Object> userPushData = new HashMap<>();
        try {
            JSONObject details = new JSONObject(data);
            // A missing "pushPayload" or "userInfo" object is sent as an empty one.
            JSONObject pushPayload = details.has("pushPayload") ? details.getJSONObject("pushPayload") : new JSONObject();
            Map<String, Object> pushPayloadMap = new HashMap<>();
            for(Iterator<String> iter = pushPayload.keys(); iter.hasNext();) {
                String key = iter.next();
                pushPayloadMap.put(key, pushPayload.get(key));
            }
            userPushData.put("pushPayload", pushPayloadMap);

            JSONObject userInfo = details.has("userInfo") ? details.getJSONObject("userInfo") : new JSONObject();
            Map<String, Object> userInfoMap = new HashMap<>();
            for(Iterator<String> iter = userInfo.keys(); iter.hasNext();) {
                String key = iter.next();
                userInfoMap.put(key, userInfo.get(key));
            }
            userPushData.put("userInfo", userInfoMap);

            // A missing tag is sent as optString's default rather than left out.
            userPushData.put("tag", details.optString("tag"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Called even after a parse error, with whatever entries were added before the failure,
        // possibly none.
        QuadaVan.getBKInstance().sendPushDetails(context, userPushData, block);
    }



}
