/*
 * Collects a user's profile fields from a Bundle or stored location, stores them as one row per
 * field through UserInfoDbOperations, and syncs rows to the server. collectUserInfo and
 * sendLocation build a JSONObject. uploadUserInfo flattens it into ContentValues rows, each tagged
 * with a category: 0 plain, 1 location, 2 external ids, 3 others, 4 date of birth. Most database
 * calls report to the shared dbCallback, which branches on the request code passed in. The upload
 * is therefore a chain: insert (5), then fetch updated rows (2), then group them by appuid, build
 * a compact JSON array and enqueue it on SyncQueue; a successful sync updates each field and then
 * reads the data-opt state. Shared state lives on the AppState singleton (appUid, deleteUserState,
 * dataOpt) and in two instance flags that link an appuid change to re-initialisation.
 */
package com.quadavan;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import com.quadavan.apirequests.AppUidRequestQueue;
import com.quadavan.apirequests.SyncQueue;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.callback.BKUserInfoCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.userInfo.UserInfoRecord;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.NetworkUtils;
import com.quadavan.utils.PreferenceHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoManager implements SchemaDefinitions {
    /**
     * Set only when a new appuid replaces an empty stored one. initialiseSdk reads it to rewrite
     * rows saved under the empty appuid, then resets it.
     */
    private boolean appUidWasEmpty;
    /**
     * Set by a changed appuid, or by a locale-code lookup callback that finds a different code;
     * the end of collectUserInfo acts on it by clearing Badges and re-initialising. Because it is
     * a field, a flag set after that check survives to the next collectUserInfo call on this
     * instance.
     */
    private boolean appUidChanged;
    private UserInfoDbOperations dbOperations;
    /**
     * Single dispatcher for most database results; the requestCode is the number each caller
     * passed in, and each case continues that caller's flow.
     */
    private final DbCallback dbCallback = new DbCallback() {

        @Override
        public void onResult(ArrayList<ContentValues> contentValues, byte status, int requestCode) {
            AppState appState = AppState.getInstance();
            switch (requestCode) {
                // Codes 0, 5656, 565656 and 56565656 only log or do nothing; 56565656 is the code
                // used when empty appuid rows are rewritten.
                case 0:
                    break;
                // Result of fetchUserInfoForAppUid: rows are turned into JSON for the listener
                // only, with false so nothing is posted to the server.
                case 55:
                    if (contentValues != null && contentValues.size() > 0) {
                        processByAppUid(contentValues, false);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                    }
                    break;
                // Result of fetchAppUid: the first row with a non-null appuid replaces
                // AppState.appUid, and the delete state is then fetched for whichever appuid is
                // current.
                case 121212:
                    if (appState != null) {
                        if (contentValues != null) {
                            String fetchedAppUid = null;
                            for (ContentValues contentValue : contentValues) {
                                fetchedAppUid = contentValue.getAsString("appuid");
                                if (fetchedAppUid != null) {
                                    break;
                                }
                            }
                            if (fetchedAppUid != null) {
                                appState.appUid = fetchedAppUid;
                            }
                            // Runs even when no row had an appuid, using the appuid already held
                            // in AppState.
                            fetchDeleteState(appState.appUid);
                        }
                    }
                    break;
                // Result of loadPendingUpdates: true makes buildUserInfoJson post each appuid
                // group to the server.
                case 2:
                    if (contentValues != null && contentValues.size() > 0) {
                        processByAppUid(contentValues, true);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "fetch failed");
                    }
                    break;
                // An insert acknowledged with code 4 also starts a pending-update load, just like
                // code 5.
                case 4:
                    BKUtilLogger.showInfoLog("bk_test", "UserInfo getUpdatedValuesFromDB response insert :");
                    loadPendingUpdates();
                    break;
                case 5656:
                    BKUtilLogger.showInfoLog("bk_test", "drop table");
                    break;
                // The last row's deleteUserState wins. An empty list keeps the default 1, which
                // collectUserInfo treats as the state that allows uploads.
                case 12121214:
                    if (appState != null) {
                        if (contentValues != null) {
                            int deleteState = 1;
                            for (ContentValues contentValue : contentValues) {
                                deleteState = contentValue.getAsInteger("deleteUserState");
                            }
                            appState.deleteUserState = deleteState;
                        }
                    }
                    break;
                // Result of reloadStoredData: each row's state and appuid are queued on
                // AppUidRequestQueue by updateUserInfoState.
                case 12121414:
                    if (contentValues != null) {
                        for (ContentValues values : contentValues) {
                            int requiredState = values.getAsInteger("deleteUserState");
                            String appuid = values.getAsString("deleteUserAppUid");
                            updateUserInfoState(appuid, requiredState);
                        }
                    }
                    break;
                case 565656:
                    BKUtilLogger.showInfoLog("bk_test", "create table");
                    break;
                // Result of the insert done by uploadUserInfo: the caller is told the upload
                // succeeded, then pending rows are loaded and synced.
                case 5:
                    if (userInfoCallback != null) {
                        userInfoCallback.onUserInfoUploaded(true);
                    }
                    loadPendingUpdates();
                    break;
                case 56565656:
                    BKUtilLogger.showInfoLog("bk_test", "updated empty appUId with gievn appuid");
                    break;
                // Result of fetchUserState after a sync: only the first row's data_opt is copied
                // into AppState.dataOpt.
                case 121451214:
                    if (appState != null && contentValues != null && contentValues.size() > 0) {
                        appState.dataOpt = contentValues.get(0).getAsInteger("data_opt");
                    }
                    break;

            }
        }
    };
    private Context context;
    private BKUserInfoCallback userInfoCallback;

    /**
     * Lightweight constructor for callers that only trigger fetches or reloads; nothing is
     * collected.
     */
    public UserInfoManager(Context ctx) {
        context = ctx;
        dbOperations = new UserInfoDbOperations(context);
    }

    /**
     * Collects and uploads at construction. A null bundle returns before context, callback or
     * dbOperations are set. A JSONException during collection is printed and not passed on.
     */
    UserInfoManager(Context context, Bundle bundle, BKUserInfoCallback callback) {
        if (bundle == null) {
            return;
        }
        this.context = context;
        userInfoCallback = callback;
        dbOperations = new UserInfoDbOperations(context);
        try {
            collectUserInfo(bundle);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Splits rows into runs that share the same appuid and builds one JSON batch per run. Only
     * consecutive rows are grouped, so rows arriving as A, A, B, A give three batches (A×2, B, A)
     * rather than two.
     */
    public void processByAppUid(ArrayList<ContentValues> contentValues, boolean isUserInfoSaveCase) {

        ArrayList<ContentValues> categoryValues = new ArrayList<>();
        String currentAppUid = null;
        for (int index = 0; index < contentValues.size(); index++) {
            ContentValues values = contentValues.get(index);
            if (currentAppUid == null) {
                // The first row sets the starting appuid, which must be present because toString
                // is called on it.
                currentAppUid = values.get("appuid").toString();
            }
            String appUId = values.getAsString("appuid");
            if (currentAppUid.equals(appUId)) {
                categoryValues.add(values);
            } else {
                // A change of appuid flushes the finished run before the current row starts a new
                // one.
                try {
                    buildUserInfoJson(categoryValues, currentAppUid, isUserInfoSaveCase);
                    categoryValues = new ArrayList<ContentValues>();
                    categoryValues.add(values);
                    currentAppUid = appUId;
                } catch (JSONException e) {
                    BKUtilLogger.showErrorLog("bk_test", "Exception", e);
                }
            }
        }
        // The last run is never followed by a different appuid, so it is flushed here after the
        // loop.
        if (categoryValues.size() > 0) {
            try {
                buildUserInfoJson(categoryValues, currentAppUid, isUserInfoSaveCase);
            } catch (JSONException e) {
                BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            }
        }
    }

    /**
     * Uploads only the stored location, read from the USER_Location preference as
     * "lat;lng;city;state" with an optional fifth country part. An empty preference still calls
     * uploadUserInfo with an empty object, which inserts an empty row list.
     */
    public void sendLocation() throws JSONException {
        JSONObject eDataObj = new JSONObject();
        JSONObject locationObject = new JSONObject();
        String locationString = PreferenceHelper.getInstance(context).getString("USER_Location", "");
        if (!TextUtils.isEmpty(locationString)) {
            // A limit of -1 keeps trailing empty parts. For example "1.5;2.5;A;B;" yields five
            // parts, so country is put as an empty string; addCategoryValues then drops it.
            String[] locationValues = locationString.split(";", -1);
            locationObject = new JSONObject();
            // The first two parts must parse as doubles or NumberFormatException is thrown; fewer
            // than four parts throws ArrayIndexOutOfBoundsException.
            locationObject.put("latitude", Double.parseDouble(locationValues[0]));
            locationObject.put("longitude", Double.parseDouble(locationValues[1]));
            locationObject.put("city", locationValues[2]);
            locationObject.put("state", locationValues[3]);
            if (locationValues.length > 4) {
                locationObject.put("country", locationValues[4]);
            }
        }

        if (locationObject.length() > 0) {
            eDataObj.put("location", locationObject);
        }

        uploadUserInfo(eDataObj);

    }

    /**
     * Builds the full profile JSON from the bundle plus device data, updates AppState for appuid,
     * locale and data_opt changes, decides whether to upload, and re-initialises when the appuid
     * changed. Nested objects (dateOfBirth, external_ids, others) are only attached when
     * non-empty.
     */
    private void collectUserInfo(Bundle bundle) throws JSONException {
        JSONObject userObj = new JSONObject();

        putIntField(userObj, "age", bundle);
        putIntField(userObj, "gender", bundle);
        putIntField(userObj, "maritalStatus", bundle);
        putStringField(userObj, "email", bundle);

        putStringField(userObj, "firstName", bundle);
        putStringField(userObj, "lastName", bundle);
        putStringField(userObj, "middleName", bundle);
        putStringField(userObj, "userName", bundle);

        putStringField(userObj, "language", bundle);
        putStringField(userObj, "occupation", bundle);
        putStringField(userObj, "qualification", bundle);


        putStringField(userObj, "phone", bundle);

        putIntField(userObj, "email_opt", bundle);
        putIntField(userObj, "push_opt", bundle);
        putIntField(userObj, "sms_opt", bundle);
        putIntField(userObj, "ip_opt", bundle);

        // The carrier name, notification permission, locale and time zone come from the device, so
        // they are present even when the bundle has no profile keys.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null) {
            userObj.put("carrier", manager.getNetworkOperatorName());
        }
        boolean isNotificationsEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        int notificationsFlag = (isNotificationsEnabled) ? 1 : 0;
        userObj.put("pushOptIn", notificationsFlag);
        putStringField(userObj, "localeCode", bundle);

        Locale locale = context.getResources().getConfiguration().locale;
        // The Locale object itself is stored; getFieldDataType gives it the default type 2, so its
        // value travels as text.
        userObj.put("systemLocaleCode", locale);
        userObj.put("localeLanguage", locale.getLanguage());
        userObj.put("localeCountry", locale.getCountry());


        addTimeZone(userObj);

        // Each date part is only added when it passes the range checks in putIntField, so a
        // partial date of birth can be sent.
        JSONObject dateOfBirthJson = new JSONObject();
        putIntField(dateOfBirthJson, "day", bundle);
        putIntField(dateOfBirthJson, "month", bundle);
        putIntField(dateOfBirthJson, "year", bundle);
        JSONObject externalIdentifiersJson = new JSONObject();

        // A non-empty push token becomes a nested {token, time} object. uploadUserInfo later
        // splits it into separate category-2 rows.
        if (bundle.containsKey("gcm")) {
            String gcmId = bundle.getString("gcm");
            if (gcmId != null && !gcmId.isEmpty()) {
                JSONObject gcmJson = new JSONObject();
                gcmJson.put("token", gcmId);
                gcmJson.put("time", DateUtils.currentTime());
                externalIdentifiersJson.put("gcm", gcmJson);
            }
        }

        if (bundle.containsKey("baidu")) {
            String baiduId = bundle.getString("baidu");
            if (baiduId != null && !baiduId.isEmpty()) {
                JSONObject baiduJson = new JSONObject();
                baiduJson.put("tokenBaidu", baiduId);
                baiduJson.put("time", DateUtils.currentTime());
                externalIdentifiersJson.put("baidu", baiduJson);
            }
        }

        AppState state = AppState.getInstance();
        // Only a present appuid that differs from the stored one counts as a change. A null value
        // is read as "", so an explicit null bundle entry against a non-empty stored appuid is
        // treated as a switch to the empty appuid.
        if (bundle.containsKey("appuid")) {
            String currAppUid = "";
            if (bundle.getString("appuid") != null)
                currAppUid = bundle.getString("appuid");
            String storedAppUid = state.appUid;

            if (currAppUid != null && !currAppUid.equals(storedAppUid)) {
                // A change resets deleteUserState to 1, which allows the upload decision below to
                // send data.
                AppState.getInstance().deleteUserState = 1;
                appUidChanged = true;
                state.appUid = currAppUid;
                // Remembers that rows may have been stored with an empty appuid, so initialiseSdk
                // can rewrite them with the new one.
                if (storedAppUid.isEmpty()) {
                    appUidWasEmpty = true;
                }

                dbOperations.clearTable("Badges");
                dbOperations.clearTable("BKRuleEngine");
            }
        } else if (bundle.containsKey("localeCode")) {
            String givenLocaleCode = "";
            if (bundle.getString("localeCode") != null){
                givenLocaleCode = bundle.getString("localeCode");
            }else {
                givenLocaleCode = "";
            }
            final String localeCode = givenLocaleCode;

            if (!TextUtils.isEmpty(localeCode)) {
                AppState.getInstance().deleteUserState = 1;
                String appuid = AppState.getInstance().appUid;
                UserInfoDbOperations userInfoDb = new UserInfoDbOperations(context);
                // The comparison result is only seen by the appUidChanged check at the end of this
                // method if this callback has already run by then.
                userInfoDb.fetchLocaleCode(appuid, -1, new DbCallback() {
                    @Override
                    public void onResult(ArrayList<ContentValues> contentValues, byte status, int requestCode) {
                        String dbLocaleCode="";
                        if(contentValues !=null && contentValues.size()>0) {
                            dbLocaleCode = contentValues.get(0).getAsString("localeCode");
                        }
                        if (!localeCode.equals(dbLocaleCode)) {
                            appUidChanged = true;
                        }
                    }
                });
            }
        }
        putIntField(userObj, "data_opt", bundle);

        // The appuid is also stored under external ids; addCategoryValues keeps it even when it is
        // an empty string.
        putStringField(externalIdentifiersJson, "appuid", bundle);
        putStringField(externalIdentifiersJson, "enterpriseuid", bundle);
        putStringField(externalIdentifiersJson, "facebook", bundle);
        putStringField(externalIdentifiersJson, "twitter", bundle);
        putStringField(externalIdentifiersJson, "foursquare", bundle);
        putStringField(externalIdentifiersJson, "pinterest", bundle);


        putStringField(externalIdentifiersJson, "instagramID", bundle);
        putStringField(externalIdentifiersJson, "googleplus", bundle);
        putStringField(externalIdentifiersJson, "linkedin", bundle);
        putStringField(externalIdentifiersJson, "advertisingid", bundle);
        putStringField(externalIdentifiersJson,"androidid",bundle);

        JSONObject others = new JSONObject();
        // Only a HashMap under "others" is copied; any other type is ignored without error.
        if (bundle.containsKey("others")) {
            Object mapObject = bundle.get("others");
            if (mapObject instanceof HashMap) {
                HashMap<String, Object> otherKeys = (HashMap<String, Object>) mapObject;
                JsonUtils.mapToJson(otherKeys, others);
            }
        }
        if (others.length() > 0) {
            userObj.put("others", others);
        }


        if (externalIdentifiersJson.length() > 0) {
            userObj.put("external_ids", externalIdentifiersJson);
        }


        if (dateOfBirthJson.length() > 0) {
            userObj.put("dateOfBirth", dateOfBirthJson);
        }

        // A bundle data_opt overrides the cached AppState value before the upload decision reads
        // it.
        if (bundle.containsKey("data_opt")) {
            int dataOpt = bundle.getInt("data_opt");
            if (dataOpt != state.dataOpt) {
                state.dataOpt = dataOpt;
            }
        }

        if (userObj.length() > 0) {

            // Upload happens only when deleteUserState is 1 and either the bundle sets data_opt or
            // the cached dataOpt is 0. Every other path reports false to the caller, so the
            // callback always gets an answer if it is set.
            if ((state.deleteUserState == 1)) {
                if (bundle.containsKey("data_opt")) {
                    uploadUserInfo(userObj);
                } else {
                    if (state.dataOpt == 0) {
                        uploadUserInfo(userObj);
                    } else {
                        if(userInfoCallback!=null) {
                            userInfoCallback.onUserInfoUploaded(false);
                        }
                    }
                }
            } else {
                if(userInfoCallback!=null) {
                    userInfoCallback.onUserInfoUploaded(false);
                }
            }
        } else {
            if(userInfoCallback!=null) {
                userInfoCallback.onUserInfoUploaded(false);
            }
        }

        // Cleared after use so a later call on this instance does not re-initialise again without
        // a new change.
        if (appUidChanged) {
            dbOperations.clearTable("Badges");
            initialiseSdk(bundle);
            appUidChanged = false;
        }

    }

    /**
     * Re-runs QuadaVan initialisation with the bundle, filling missing application and owner ids
     * from preferences. Either way it then rewrites empty-appuid rows if needed and restarts the
     * pending sync.
     */
    private void initialiseSdk(Bundle bundle) {

        if (!bundle.containsKey("bkApplicationID")) {
            bundle.putString("bkApplicationID", PreferenceHelper.getInstance(context).getString("bkApplicationID", ""));
        }
        if (!bundle.containsKey("bkApplicationOwnerID")) {
            bundle.putString("bkApplicationOwnerID", PreferenceHelper.getInstance(context).getString("bkApplicationOwnerID", ""));
        }
        // Offline, authentication is skipped, but the empty-appuid rewrite and pending load still
        // happen, so local rows stay consistent with the new appuid.
        if (NetworkUtils.isNetworkAvailable(context)) {
            QuadaVan.initialiseQuadaVan(context, bundle, new BKAuthCallback() {

                @Override
                public void onAuthenticationError(final String errorMessage) {
                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan " + errorMessage);
                }

                @Override
                public void onAuthenticationSuccess() {
                    // The rewrite uses AppState.appUid, which collectUserInfo has already set to
                    // the new value.
                    if (appUidWasEmpty) {
                        BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                        dbOperations.updateEmptyAppUid(56565656, AppState.getInstance().appUid, dbCallback);
                        appUidWasEmpty = false;

                    }
                    BKUtilLogger.showErrorLog("bk_test", "Update appUID Auth quadavan success");
                    // SyncQueue.resetRunning is called before the reload so that the
                    // pending-update load starts right after authentication.
                    SyncQueue.resetRunning();
                    loadPendingUpdates();
                }

            });
        } else {
            if (appUidWasEmpty) {
                BKUtilLogger.showErrorLog("bk_test", "Appuid is empty");
                dbOperations.updateEmptyAppUid(56565656, AppState.getInstance().appUid, dbCallback);

                appUidWasEmpty = false;

            }
            loadPendingUpdates();
        }
    }

    /**
     * Adds the default zone's ID, its short name and a 1/0 daylight flag, all computed for the
     * current moment.
     */
    private void addTimeZone(JSONObject userJson) throws JSONException {
        // Pattern "z" gives the short zone name in the device's default locale, so the
        // abbreviation depends on both zone and language.
        SimpleDateFormat formatter = new SimpleDateFormat("z");
        TimeZone timeZone = TimeZone.getDefault();
        Date date = new Date();
        userJson.put("timeZone", timeZone.getID());
        userJson.put("timeZoneAbbreviation", formatter.format(date));
        int isDaylight = (timeZone.inDaylightTime(date)) ? 1 : 0;
        userJson.put("timeZoneDaylight", isDaylight);


    }

    /**
     * Flattens the profile JSON into one ContentValues row per field and inserts them with code 5.
     * Nested objects become category rows: location 1, external ids 2, others 3, date of birth 4.
     * Plain values become category 0. Empty strings and the text "null" are dropped.
     */
    private void uploadUserInfo(JSONObject userData) throws JSONException {
        ArrayList<ContentValues> contentValues = new ArrayList<ContentValues>();
        boolean isGcmAdded = false;
        boolean isBaiduAdded = false;
        boolean isOtherAdded = false;
        boolean isDobAdded = false;
        boolean isExternalAdded = false;
        boolean locationAdded = false;
        Iterator<String> keysIter = userData.keys();
        while (keysIter.hasNext()) {
            String key = keysIter.next();

            // Each nested key triggers a pass over all known nested objects, so the added flags
            // make each one produce rows only once, whichever nested key comes first.
            if (userData.get(key) instanceof JSONObject) {
                if (userData.has("external_ids")) {
                    JSONObject externalJson = userData.getJSONObject("external_ids");
                    // addCategoryValues skips the gcm and baidu keys, so their inner token and
                    // time fields are added as separate category-2 rows right after.
                    if (externalJson.length() > 0 && !isExternalAdded) {
                        addCategoryValues(externalJson, 2, contentValues);
                        if (externalJson.has("gcm") && !isGcmAdded) {
                            JSONObject gcmJson = externalJson.getJSONObject("gcm");
                            addCategoryValues(gcmJson, 2, contentValues);
                            isGcmAdded = true;
                        }
                        if (externalJson.has("baidu") && !isBaiduAdded) {
                            JSONObject baiduJson = externalJson.getJSONObject("baidu");
                            addCategoryValues(baiduJson, 2, contentValues);
                            isBaiduAdded = true;
                        }
                        isExternalAdded = true;
                    }
                }
                // Like external_ids, others is handled in the nested-object pass because it is a
                // JSONObject.
                if (userData.has("others") && !isOtherAdded) {
                    JSONObject othersJson = userData.getJSONObject("others");
                    if (othersJson.length() > 0) {
                        addCategoryValues(othersJson, 3, contentValues);
                        isOtherAdded = true;
                    }
                }

                if (userData.has("dateOfBirth") && !isDobAdded) {
                    JSONObject dobJson = userData.getJSONObject("dateOfBirth");
                    if (dobJson.length() > 0) {
                        addCategoryValues(dobJson, 4, contentValues);
                        isDobAdded = true;
                    }
                }

                if (userData.has("location") && !locationAdded) {
                    JSONObject locJson = userData.getJSONObject("location");
                    if (locJson.length() > 0) {
                        addCategoryValues(locJson, 1, contentValues);
                        BKUtilLogger.showDebugLog("bk_test", "location content values:" + contentValues);
                        locationAdded = true;
                    }
                }

            } else {
                // Every plain row gets the current time and the current AppState appuid.
                // Updated-value rows are later read back with these timestamps.
                Object value = userData.get(key);
                if (!value.equals("") && !value.equals("null")) {
                    Long updatedTime = DateUtils.currentTime();
                    if (key.equalsIgnoreCase("firstname")) {
                        BKUtilLogger.showErrorLog("bk_test", "name time : " + updatedTime);
                    }
                    UserInfoRecord userInfoRecord = new UserInfoRecord(getFieldDataType(value), 0, key, value, updatedTime, 0, AppState.getInstance().appUid);
                    contentValues.add(userInfoRecord.toContentValues());
                }
            }
        }
        BKUtilLogger.showErrorLog("bk_test", "profile issue in empty in category : " + contentValues);
        // The insert result comes back to dbCallback as code 5, which notifies the caller and
        // starts the sync.
        dbOperations.insertUserInfo(5, contentValues, dbCallback);

    }

    /**
     * Adds one row per key of a nested object under the given category. Rows from push-token
     * objects are skipped here because the caller adds them itself.
     */
    private void addCategoryValues(JSONObject json, int fieldType, List<ContentValues> contentValues) throws JSONException {
        Iterator<String> keysJson = json.keys();
        while (keysJson.hasNext()) {
            String key = keysJson.next();
            if (key.equals("gcm") || key.equals("baidu")) continue;
            Object value = json.get(key);
            // The appuid row only needs a non-null value, so an empty appuid string is still
            // stored.
            if (key.equals("appuid")) {
                if (value != null) {
                    UserInfoRecord userInfoRecord = new UserInfoRecord(getFieldDataType(value), fieldType, key, value, DateUtils.currentTime(), 0, AppState.getInstance().appUid);
                    contentValues.add(userInfoRecord.toContentValues());
                }
                continue;

            }
            // Empty strings and the literal "null" are not stored, so clearing a field this way
            // sends nothing.
            if (!value.equals("") && !value.equals("null")) {
                UserInfoRecord userInfoRecord = new UserInfoRecord(getFieldDataType(value), fieldType, key, value, DateUtils.currentTime(), 0, AppState.getInstance().appUid);
                contentValues.add(userInfoRecord.toContentValues());
            }

        }
    }

    /**
     * Maps a Java value to the stored type code: Integer 0, String 1, Boolean 3, Float or Double
     * 4, anything else 2. For example, a Long timestamp such as a push token time gets 2 and is
     * later sent as-is.
     */
    public static int getFieldDataType(Object value) {
        int fieldDataType = 2; // 2 is the default type
        if (value != null) {

            if (value instanceof Integer) {
                fieldDataType = 0; // 0 is int
            } else if (value instanceof String) {
                fieldDataType = 1; // 1 is String
            } else if (value instanceof Boolean) {
                fieldDataType = 3; // 3 is boolean
            } else if (value instanceof Float || value instanceof Double) {
                fieldDataType = 4; // 4 is decimal
            }
        }
        return fieldDataType;
    }

    /**
     * Runs after a successful sync and updates each sent field row once. After the last update it
     * fetches the data-opt state.
     */
    private void saveFieldValues(String appUid, ArrayList<ContentValues> contentValues) {
        // Each field is marked uploaded at the updatedTime that was sent, so a value written while
        // the sync was in flight stays newer than its upload time and goes with the next load.
        int count = contentValues.size();
        // Counts down one per update result. With an empty list no update is issued, so
        // fetchUserState is never called.
        DbCallback fieldUpdateCallback = new DbCallback() {
            private int remaining = count;

            @Override
            public void onResult(ArrayList<ContentValues> contentValues, byte status, int requestCode) {
                remaining--;
                if (remaining <= 0) {
                    fetchUserState(AppState.getInstance().appUid);
                }
            }
        };
        for (ContentValues v : contentValues) {
            String fieldKey = v.getAsString("fieldKey");
            // Each row is matched by field key and the batch appuid, and is given an update built
            // from the updatedTime that was sent.
            dbOperations.updateField(fieldKey, appUid, -1, new UserInfoRecord(v.getAsLong("updatedTime")).toUpdateValues(), fieldUpdateCallback);

        }
    }

    /**
     * Copies only String values. Keys that are missing, null or of another type are left out of
     * the JSON.
     */
    private void putStringField(JSONObject json, String key, Bundle bundle) throws JSONException {
        if (bundle.containsKey(key) && bundle.get(key) != null && bundle.get(key) instanceof String) {
            json.put(key, bundle.getString(key));
        }
    }

    /**
     * Copies only Integer values, with range checks for some keys: age above 0, month 1 to 12, day
     * 1 to 31, year 1900 up to the current year. For example year 1899 or day 0 is dropped, while
     * day 31 is accepted for any month.
     */
    private void putIntField(JSONObject json, String key, Bundle bundle) throws JSONException {
        switch (key) {
            case "age":
                if (bundle.get(key) != null && bundle.get(key) instanceof Integer && bundle.getInt(key) > 0) {
                    json.put(key, bundle.getInt(key));
                }
                break;
            case "month":
                if (bundle.get("month") != null && bundle.get("month") instanceof Integer) {
                    if (bundle.getInt("month") > 0 && bundle.getInt("month") <= 12) {
                        json.put("month", bundle.getInt("month"));
                    }
                }
                break;
            case "day":
                if (bundle.get("day") != null && bundle.get("day") instanceof Integer) {
                    if (bundle.getInt("day") > 0 && bundle.getInt("day") <= 31) {
                        json.put("day", bundle.getInt("day"));
                    }
                }
                break;
            case "year":
                if (bundle.get("year") != null && bundle.get("year") instanceof Integer) {
                    if (bundle.getInt("year") > 1899 && bundle.getInt("year") <= (Calendar.getInstance().get(Calendar.YEAR))) {
                        json.put("year", bundle.getInt("year"));
                    }
                }
                break;
            default:
                if (bundle.get(key) != null && bundle.get(key) instanceof Integer) {
                    json.put(key, bundle.getInt(key));
                }
                break;
        }
    }

    /**
     * Queues one appuid's JSON array for upload when a network is available. On success the synced
     * rows go to saveUserInfo; offline, the rows are not updated, and this method only logs.
     */
    private void postUserInfo(String userInfoJson, final String appUid, final ArrayList<ContentValues> values) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfo json ==" + userInfoJson + "  " + "appUid:" + appUid);

        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                SyncQueue.enqueue(userInfoJson, appUid, context, values, new SyncQueue.SyncCallback() {
                    @Override
                    public void onComplete(boolean success, ArrayList<ContentValues> values, String message) {
                        if (success) {
                            saveUserInfo(appUid, values);
                        } else {
                            BKUtilLogger.showErrorLog("bk_test", "user info error msg==" + message);
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w");
        }
    }

    private void saveUserInfo(String appUid, ArrayList<ContentValues> values) {
        saveFieldValues(appUid, values);
    }

    /**
     * Every path that triggers a sync goes through here. Its result arrives as code 2 and is
     * posted per appuid.
     */
    private void loadPendingUpdates() {
        dbOperations.fetchUpdatedValues(2, dbCallback);
    }

    /**
     * Starts the chain that restores AppState.appUid from the database and then loads the delete
     * state for it.
     */
    void fetchAppUid() {
        dbOperations.fetchAppUid(121212, dbCallback);
    }

    /**
     * Sends one appuid's state through AppUidRequestQueue; when offline the state is only logged
     * and not queued.
     */
    private void updateUserInfoState(String appUid,int userState) {
        BKUtilLogger.showDebugLog("bk_test", "UserInfostate ==" + userState + "  ," + "appUid:" + appUid);

        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                AppUidRequestQueue.enqueue(appUid, userState, context);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "server upload failed - no n/w while updating user info state");
        }
    }


    void fetchDeleteState(String appUid) {
        dbOperations.fetchDeleteState(appUid, 12121214, dbCallback);
    }

    /**
     * Reads data_opt for an appuid; the result lands in case 121451214 and updates
     * AppState.dataOpt.
     */
    private void fetchUserState(String appUid) {
        dbOperations.fetchUserState(appUid, 121451214, dbCallback);
    }

    public void refreshUserInfo() {
        loadPendingUpdates();
    }

    public void reloadStoredData() {
        fetchStoredFields();
    }

    /**
     * Loads every stored delete state; each row is queued for the server through code 12121414.
     */
    private void fetchStoredFields() {
        dbOperations.fetchDeleteStates(12121414, dbCallback);
    }

    /**
     * Builds the JSON for one appuid for the listener only, without posting it.
     */
    public void fetchUserInfoForAppUid(String appUid) {
        dbOperations.fetchUserInfo(appUid, 55, dbCallback);
    }


    /**
     * Turns one appuid's rows into an array of {k, ft, v, t} entries. Push-token rows are rebuilt
     * into nested gcm and baidu objects. The array is posted when isUserInfoSaveCase is true and
     * is passed to the AppState userInfoListener whenever it is not empty.
     */
    private void buildUserInfoJson(ArrayList<ContentValues> values, String appUid, boolean isUserInfoSaveCase) throws JSONException {
        JSONArray eventArray = new JSONArray();
        JSONObject extrasJson = new JSONObject();
        JSONObject gcmJson = new JSONObject();
        JSONObject baiduJson = new JSONObject();
        long gcmTime = 0l;
        long baiduTime = 0l;
        for (int i = 0; i < values.size(); i++) {
            ContentValues v = values.get(i);
            int fieldType = v.getAsInteger("fieldType");
            String fieldKey = v.getAsString("fieldKey");
            int fieldDataType = v.getAsInteger("fieldDataType");
            String fieldValue = v.getAsString("fieldValue");
            Long updatedTime = v.getAsLong("updatedTime");
            // A stored data_opt row also refreshes AppState.dataOpt; a value that does not parse
            // as an int is printed and ignored.
            if (fieldKey.equalsIgnoreCase("data_opt")) {
                try {
                    AppState.getInstance().dataOpt = Integer.parseInt(fieldValue);
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }

            }


            // Category-2 rows named token, tokenBaidu or time belong to a push-token object rather
            // than standing alone, and the newest updatedTime among them becomes that object's
            // time.
            if (fieldType == 2 && (fieldKey.equals("time") || fieldKey.equals("token") || fieldKey.equals("tokenBaidu"))) {
                if (fieldKey.equals("token")) {
                    putTypedValue(gcmJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > gcmTime) {
                        gcmTime = updatedTime;
                    }
                } else if (fieldKey.equals("tokenBaidu")) {
                    putTypedValue(baiduJson, "token", fieldValue, fieldDataType);
                    if (updatedTime > baiduTime) {
                        baiduTime = updatedTime;
                    }
                } else {
                    // The one time field is shared, so it goes into both objects; a device with
                    // only a baidu token still puts time into gcmJson.
                    putTypedValue(gcmJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > gcmTime) {
                        gcmTime = updatedTime;
                    }
                    putTypedValue(baiduJson, fieldKey, fieldValue, fieldDataType);
                    if (updatedTime > baiduTime) {
                        baiduTime = updatedTime;
                    }
                }

            } else {
                // The appuid entry takes the batch's appuid instead of the stored field value, so
                // rows saved while the appuid was empty carry the batch's appuid.
                if (fieldKey.equalsIgnoreCase("appuid")) {
                    eventArray.put(buildFieldJson(fieldKey, appUid, fieldDataType, fieldType, updatedTime));
                } else {
                    eventArray.put(buildFieldJson(fieldKey, fieldValue, fieldDataType, fieldType, updatedTime));
                }
            }

        }
        // An object is sent only when it has exactly two keys, token and time. For example,
        // baidu-only rows give gcmJson just {time}, length 1, so no gcm entry is added.
        if (gcmJson.length() == 2) {
            extrasJson = new JSONObject();
            extrasJson.put("gcm", gcmJson);
            eventArray.put(buildFieldJson("token", extrasJson, 1, 2, gcmTime));
        }
        if (baiduJson.length() == 2) {
            extrasJson = new JSONObject();
            extrasJson.put("baidu", baiduJson);
            eventArray.put(buildFieldJson("baidu", extrasJson, 1, 2, baiduTime));
        }
        // An empty array, for example a batch made only of incomplete token rows, produces neither
        // a post nor a listener call.
        if (eventArray.length() > 0) {
            if (isUserInfoSaveCase) {
                postUserInfo(eventArray.toString(), appUid, values);
            }
            if(AppState.getInstance().userInfoListener!=null) {
                AppState.getInstance().userInfoListener.onUserInfoJson(eventArray.toString());
            }

        }
    }

    /**
     * For types 0 and 4 the value's text must parse as a number, otherwise NumberFormatException
     * is thrown before anything is put.
     */
    private void putTypedValue(JSONObject targetJson, String key, Object value, int type) throws JSONException {
        if (type == 0) {
            targetJson.put(key, Integer.parseInt(value.toString()));
        } else if (type == 3) {
            targetJson.put(key, (Boolean.valueOf(value.toString())) ? 1 : 0);
        } else if (type == 4) {
            targetJson.put(key, Double.parseDouble(value.toString()));
        }
        targetJson.put(key, value);

    }

    /**
     * Builds one short-keyed entry: k is the field key, ft the category, v the value and t the
     * update time. The type code picks the conversion: 0 parses an int, 3 turns "true" into 1 and
     * anything else into 0, 4 parses a double, and 1, 2 or others keep the value unchanged.
     */
    private JSONObject buildFieldJson(String key, Object value, int type, int fieldType, long time) throws JSONException {

        if (key.equalsIgnoreCase("firstname")) {
            BKUtilLogger.showErrorLog("bk_test", "firstname " + value + ",updatedTime :" + time);
        }
        JSONObject fieldJson = new JSONObject();
        fieldJson.put("k", key);
        fieldJson.put("ft", fieldType);
        if (type == 0) {
            fieldJson.put("v", Integer.parseInt(value.toString()));
        } else if (type == 3) {
            fieldJson.put("v", (Boolean.valueOf(value.toString())) ? 1 : 0);
        } else if (type == 4) {
            fieldJson.put("v", Double.parseDouble(value.toString()));
        } else {
            fieldJson.put("v", value);
        }
        fieldJson.put("t", time);
        return fieldJson;
    }
}
