/*
 * Keeps an on-device inbox of campaign messages in step with a server and hands the result to an
 * InboxListener. A load asks the server for notifications in the user's locale and appends reward
 * entries to them. It removes stored messages the server no longer lists, stores badges and
 * rule-engine data, then walks the notifications one at a time through database callbacks before
 * rereading the stored inbox and grouping it by day. A push message is looked up by id, fetched
 * from the server when absent, and its first activity is opened. The walk's progress lives in
 * shared fields (notifications, currentIndex, messageCount, currentMessage) that the chained
 * callbacks read and advance in turn, and static helpers build the hidden storage paths, copy,
 * move and delete files and download images.
 */
package com.quadavan.inbox;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.UserInfoManager;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.apirequests.InboxResponseParser;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.database.DbCallback;
import com.quadavan.database.SchemaDefinitions;
import com.quadavan.database.operations.InboxDbOperations;
import com.quadavan.database.operations.UserInfoDbOperations;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.ruleengine.RuleEngineStore;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DateUtils;
import com.quadavan.utils.FileUtil;
import com.quadavan.utils.InboxDateComparator;
import com.quadavan.utils.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances come only from create, because the constructor is private; the many static helpers
 * need no instance at all.
 */
public class InboxManager implements SchemaDefinitions
{
    /**
     * Receives onInboxLoaded and onError; it may be null, as on the push path, and every call site
     * checks it first, so results are then dropped.
     */
    private InboxListener listener = null;
    /**
     * The server's notification list for the current load, with reward entries appended by
     * mergeRewards; processNextMessage walks it by currentIndex.
     */
    private JSONArray notifications = null;
    /**
     * Messages rebuilt from the database by fetchInboxFromDb; replaced only when rows come back,
     * so an empty query leaves the previous list in place.
     */
    private ArrayList<InboxMessage> inboxList = new ArrayList<InboxMessage>();
    /**
     * Day labels in display order as built by groupByDate; final and cleared in place, so the same
     * list object reaches the listener on every load.
     */
    private final ArrayList<String> dateKeys = new ArrayList<>();
    /**
     * Maps each label in dateKeys to the messages of that day; cleared and refilled together with
     * dateKeys.
     */
    private final HashMap<String, ArrayList<InboxMessage>> groupedByDate = new HashMap<>();
    private Context context = null;
    /**
     * When true, the end of a server walk, a failed response and a missing network all end by
     * reading the stored inbox; when false those paths make no onInboxLoaded call.
     */
    private boolean fromDb = false;
    /**
     * Created lazily by initDbOperations and then reused; the shared dbCallback calls it in
     * sessions 503, so it must be set before any lookup is issued.
     */
    private InboxDbOperations inboxDb = null;
    private UserInfoDbOperations userDb = null;
    /**
     * The parsed message currently being looked up or saved; dbCallback reads it back in session
     * 503, so only one message may be in flight at a time.
     */
    private InboxMessage currentMessage = null;
    /**
     * Scratch state for buildInboxItems: the tag list of the activity being filled, replaced by
     * buildActivity for each new activity.
     */
    private ArrayList<String> activityTags = null;
    /**
     * Scratch list of the activities of the message buildInboxItems is currently filling.
     */
    private ArrayList<InboxActivity> activities = null;
    /**
     * Id of the push message being handled; the 501 and 502 branches of dbCallback reuse it after
     * the asynchronous lookup returns.
     */
    private String messageId = "";
    /**
     * Index into notifications of the message being processed; a server load sets it to -1 so the
     * first processNextMessage lands on 0.
     */
    private int currentIndex = -1;
    /**
     * Number of notifications to walk; it is 0 during a push retrieval, so processNextMessage
     * there goes straight to the end-of-walk branch.
     */
    private int messageCount = 0;
    /**
     * Root of the hidden storage directory, handed to InboxResponseParser whenever a message is
     * parsed.
     */
    private final String basePath;
    /**
     * Shared callback driving two chains by session id: 501 follows an insert, 502 follows a
     * push-message lookup and 503 follows the lookup of the notification at currentIndex. Sessions
     * 503 and 501 call processNextMessage, so each message is fully stored before the next one is
     * parsed.
     */
    private final DbCallback dbCallback = new DbCallback()
    {
        @Override
        public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
        {
            switch (sessionId)
            {
                case 501:
                    BKUtilLogger.showDebugLog("bk_test", "bk push OPT_PUT_INBOX---is from push notification" + AppState.getInstance().isFromPushNotification);
                    // For a push retrieval messageCount is 0, so this only reaches the end-of-walk
                    // branch and a stored-inbox reload when fromDb is set.
                    processNextMessage();
                    // Only a push flow opens the activity; fetchActivityFromPush clears the flag
                    // before launching, so the activity is not opened twice.
                    if (AppState.getInstance().isFromPushNotification)
                    {
                        fetchActivityFromPush(messageId);
                    }
                    break;
                case 502:
                    // No stored row for the push id, so it is downloaded; the save that follows
                    // reports back here as session 501, which then opens the activity.
                    if (contentVals == null)
                    {
                        BKUtilLogger.showErrorLog("bk_test", " bk push message= data null " + messageId + "resp:" + queryStatus);
                        fetchPushInbox(messageId);
                    }
                    else if (AppState.getInstance().isFromPushNotification)
                    {
                        BKUtilLogger.showDebugLog("bk_test", " bk push message= data not null " + " isFromPush:::" + AppState.getInstance().isFromPushNotification + "data:::" + contentVals + "resp::" + queryStatus + messageId);
                        fetchActivityFromPush(messageId);
                    }
                    break;
                case 503:
                    // An existing row is updated and the walk advances at once; a new message is
                    // inserted and the walk advances only when the insert reports back as session
                    // 501.
                    if (contentVals != null)
                    {
                        /* message already exists */
                        inboxDb.updateInboxMessage(currentMessage);
                        processNextMessage();
                    }
                    else
                    {
                        saveInboxMessage(currentMessage);
                    }
                    break;
            }
        }
    };

    private InboxManager(String basePath)
    {
        this.basePath = basePath;
    }

    /**
     * The base path is computed once here, which may also create the directory on disk.
     */
    public static InboxManager create(Context context)
    {
        return new InboxManager(getBasePath(context));
    }

    /**
     * Cuts at the last dash only: "a-b-c" gives "a-b", and text without a dash is returned
     * unchanged. A null argument throws.
     */
    public static String trimDashSuffix(String text)
    {
        int dash = text.lastIndexOf('-');
        return dash != -1 ? text.substring(0, dash) : text;
    }

    /**
     * Copies first and deletes second, so the source is removed only if the whole copy finished;
     * an IOException is printed and leaves the source in place, possibly beside a partial copy at
     * the destination.
     */
    public static void moveFile(String inputPath, String outputPath)
    {
        try
        {
            File out = new File(outputPath);
            File in = new File(inputPath);
            InboxManager.copyRecursive(in, out);
            InboxManager.deleteRecursive(in);

        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Copies a single file with a 1 KB buffer, or copies a directory tree. Existing destination
     * files are overwritten. The streams are closed even if a read or write throws.
     */
    public static void copyRecursive(File source, File destination) throws IOException
    {
        // A plain file is streamed through the buffer until read signals end of stream with -1.
        if (!source.isDirectory())
        {
            try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(destination))
            {
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0)
                {
                    out.write(buf, 0, len);
                }
            }

            return;
        }

        // mkdir creates only the last level, so the destination's parent must already exist.
        if (!destination.exists())
        {
            destination.mkdir();
        }

        // Each child keeps its name under the destination, so the shape of the tree is preserved.
        String[] subDirs = source.list();
        for (String subDir : subDirs)
        {
            copyRecursive(new File(source, subDir), new File(destination, subDir));
        }
    }

    /**
     * Starts the push chain: the lookup result arrives in dbCallback as session 502. The counters
     * are reset so that the 501 branch, once the message is saved, walks no server notifications.
     */
    public void retrievePushMessage(Context context, String msgId)
    {
        this.context = context;

        currentIndex = 0;
        messageCount = 0;
        messageId = msgId;
        // Set before the lookup, because the 501 and 502 branches test this flag to decide whether
        // to open the activity.
        AppState.getInstance().isFromPushNotification = true;
        BKUtilLogger.showDebugLog("bk_test", "isFromPushNotification:: retrievePushMessage::" + AppState.getInstance().isFromPushNotification + "msgId:" + msgId);
        initDbOperations(context);
        String appUid = AppState.getInstance().appUid;
        inboxDb.getInboxMessage(msgId, appUid, 502, dbCallback);
    }

    /**
     * Entry point for a full load: the inbox store is prepared, user info is loaded, then the
     * server fetch begins. transformer is applied to the raw server body before it is parsed as
     * JSON.
     */
    public void loadInbox(Context context, InboxListener listener, boolean fromDb, final StringTransformer transformer)
    {
        this.fromDb = fromDb;
        this.context = context;
        this.listener = listener;
        initDbOperations(this.context);
        userDb = new UserInfoDbOperations(this.context);
        // The server fetch starts only after preparation reports back, whatever its status, so the
        // later database calls run against a prepared store.
        inboxDb.prepareInbox(0, new DbCallback()
        {
            @Override
            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
            {
                userDb.loadUserInfo(AppState.getInstance().appUid);
                fetchInboxFromServer(InboxManager.this.context, transformer);
            }
        });
    }


    /**
     * Paths nest as base/bkInbox/bkBadge; the Context overloads recompute the base path, and may
     * create its directory, on every call, while the String overloads reuse a path already known.
     */
    public static String getBadgeDir(Context context)
    {
        return getInboxDir(context) + File.separator + "bkBadge";
    }

    /**
     * fileName is appended as it is; before deleting, callers pass the result through isWithinDir
     * so a name containing .. cannot reach outside the inbox directory.
     */
    public static String getInboxFilePath(Context context, String fileName)
    {
        return getInboxDir(context) + File.separator + fileName;
    }

    public static String getBadgeDir(final String basePath)
    {
        return getInboxDir(basePath) + File.separator + "bkBadge";
    }

    public static String getInboxDir(Context context)
    {
        return getBasePath(context) + File.separator + "bkInbox";
    }

    public static String getInboxDir(final String basePath)
    {
        return basePath + File.separator + "bkInbox";
    }

    /**
     * Uses external storage when ActivityKeys allows it, otherwise the app's private files
     * directory, and names the folder after the app label with a leading dot. For the label Notes
     * under /data/files this yields /data/files/.Notes. The directory is created when it is
     * missing.
     */
    public static String getBasePath(Context context)
    {
        File storageDir = ActivityKeys.canUseExternalStorage(context) ? Environment.getExternalStorageDirectory() : context.getFilesDir();
        String rootDir = storageDir.getAbsolutePath();
        String appLabel = getAppLabel(context);
        rootDir = rootDir + File.separator + "." + appLabel;
        File baseDir = new File(rootDir);
        if (!baseDir.exists() || !baseDir.isDirectory())
        {
            baseDir.mkdirs();
        }
        return rootDir;
    }

    private static String getAppLabel(Context context)
    {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        PackageManager packageManager = context.getPackageManager();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }

    /**
     * Reads every stored message of the current app user with session 1, rebuilds inboxList and
     * the day groups and hands them to the listener. fetchRuleAggregates is called right after the
     * query is issued and does not depend on its result.
     */
    private void fetchInboxFromDb()
    {

        BKUtilLogger.showDebugLog("bk_test", "fetchInboxFromDB");
        String appUid = AppState.getInstance().appUid;
        inboxDb.getInboxMessages(appUid, 1, new DbCallback()
        {
            @Override
            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
            {
                // noData becomes true only when rows came back but built no message; with no rows
                // it stays false and the previous inboxList is reported.
                boolean noData = false;
                if (contentVals != null && !contentVals.isEmpty())
                {
                    inboxList = buildInboxItems(contentVals);
                    if (inboxList.size() <= 0)
                    {
                        noData = true;
                    }
                }
                // groupByDate rebuilds dateKeys and groupedByDate from this list.
                groupByDate();
                if (listener != null)
                {
                    listener.onInboxLoaded(noData, inboxList, dateKeys, groupedByDate);
                }
            }
        });
        fetchRuleAggregates();
    }

    /**
     * Rebuilds the rule engine from the stored rules; only the first row is read, and an empty
     * result leaves the engine untouched.
     */
    private void fetchRuleAggregates()
    {

        RuleEngineStore ruleStoreDb = new RuleEngineStore(context);
        ruleStoreDb.getRules(-1, new DbCallback()
        {
            @Override
            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
            {
                if (contentVals == null || contentVals.size() == 0)
                {
                    return;
                }
                ContentValues contentValues = contentVals.get(0);
                String aggregates = contentValues.getAsString("aggDef");
                String aggregateValues = contentValues.getAsString("aggValues");
                String rules = contentValues.getAsString("rules");
                String aggregatesMap = contentValues.getAsString("aggMap");
                AppState.getInstance().ruleEngine.prepare(aggregates, aggregateValues, rules, aggregatesMap);
            }
        });
    }

    /**
     * Downloads a single push message by id and stores it through saveInboxMessage, whose insert
     * result continues in dbCallback session 501. Without a network it returns at once and the
     * chain stops there.
     */
    private void fetchPushInbox(final String msgId)
    {
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            return;
        }
        NetworkClient.execute(new ApiRequestBuilder(context).buildPushInboxRequest(msgId), new ResponseCallback()
        {
            @Override
            public void onResponse(int statusCode, String url, int responseCode, Object response, String exception)
            {
                BKUtilLogger.showDebugLog("bk_test", "push inbox update response==" + response);
                // A non-zero responseCode is not handled, so a failed download ends the chain
                // without telling the listener.
                if (responseCode == 0)
                {
                    try
                    {
                        BKUtilLogger.showDebugLog("bk_test", " inbox module message response== " + response);

                        // Any exception from parsing or saving, not only JSONException, is
                        // reported to the listener as a generic error.
                        InboxMessage inboxMessage = InboxResponseParser.parse(new JSONObject(response.toString()), basePath);
                        BKUtilLogger.showDebugLog("bk_test", "inbox data===================" + inboxMessage);

                        saveInboxMessage(inboxMessage);
                    }
                    catch (Exception e)
                    {
                        BKUtilLogger.showErrorLog("bk_test", "getNotificationMessages", e);
                        if (listener != null)
                        {
                            listener.onError("error");
                        }
                    }
                }
            }
        });
    }

    /**
     * Without a network connection only the stored inbox is read, when fromDb is set.
     */
    public void fetchInboxFromServer(final Context context, final StringTransformer transformer)
    {
        if (!NetworkUtils.isNetworkAvailable(context))
        {
            BKUtilLogger.showErrorLog("bk", "No Network Available");
            if (fromDb)
            {
                fetchInboxFromDb();
            }
            return;
        }

        // context is stored only after the network check, so an offline call keeps the earlier
        // Context in the field.
        this.context = context;
        String appUid = AppState.getInstance().appUid;
        UserInfoDbOperations dbObject = new UserInfoDbOperations(context);
        // The locale code saved for this user wins; an empty or missing one falls back to the
        // device locale string, such as en_US.
        dbObject.fetchLocaleCode(appUid, -1, new DbCallback()
        {

            @Override
            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
            {
                String language = null;
                if (contentVals != null && contentVals.size() > 0)
                {
                    language = contentVals.get(0).getAsString("localeCode");
                }
                if (TextUtils.isEmpty(language))
                {
                    language = context.getResources().getConfiguration().locale.toString();
                }
                // Uses the field set above, which at this point holds the same Context that was
                // passed in.
                requestInbox(InboxManager.this.context, language, transformer);
            }
        });
    }

    /**
     * Builds the inbox request for the chosen language and sends it; both success and failure end
     * in handleInboxResponse.
     */
    private void requestInbox(final Context context, String langCode, final StringTransformer transformer)
    {
        final NetworkRequest request = new ApiRequestBuilder(context).buildInboxRequest(context, langCode);
        NetworkClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(int statusCode, String url, int responseCode, Object response, String exception)
            {

                String json;
                // On failure handleInboxResponse falls back to the stored inbox when fromDb is set.
                if (responseCode == 0)
                {
                    // transformer must return JSON text, and it is called only on a successful
                    // response.
                    json = transformer.transform(response.toString());
                    handleInboxResponse(json, responseCode, context);
                    // User fields are refreshed from the server only when AppState.syncUserInfo is
                    // 1, and only after the inbox response has been handled.
                    if (AppState.getInstance().syncUserInfo == 1)
                    {
                        fetchUserData(context);
                    }
                }
                else
                {
                    BKUtilLogger.showErrorLog("bk_test", " inbox error==" + exception);
                    handleInboxResponse(null, responseCode, context);
                }
            }
        });
    }

    /**
     * Pulls user fields from the server and saves them, then lets UserInfoManager process the
     * saved rows when the save succeeds. A non-zero responseCode or a JSONException ends it
     * without any report.
     */
    private void fetchUserData(final Context context)
    {

        ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder(context);
        NetworkRequest request = apiRequestBuilder.buildUserInfoRequest();
        NetworkClient.execute(request, new ResponseCallback()
        {
            @Override
            public void onResponse(int statusCode, String url, int responseCode, Object response, String exception)
            {
                if (responseCode == 0)
                {
                    try
                    {
                        JSONObject jsonObject = new JSONObject(response.toString());
                        String fieldsJson = null;
                        ArrayList<ContentValues> fields = new ArrayList<>();
                        // optString gives an empty string when data is absent, and then an empty
                        // field list is still passed to saveUserFields.
                        fieldsJson = jsonObject.optString("data");
                        if (!TextUtils.isEmpty(fieldsJson))
                        {
                            JSONArray jsonArray = new JSONArray(fieldsJson);
                            int len = jsonArray.length();
                            for (int i = 0; i < len; i++)
                            {
                                JSONObject jsonObjectPair = jsonArray.optJSONObject(i);
                                if (jsonObjectPair != null)
                                {
                                    String fieldKey = jsonObjectPair.optString("k");
                                    // The token field is never written from the server copy; every
                                    // other key becomes one row.
                                    if (!fieldKey.equals("token"))
                                    {
                                        // get throws when v is missing; the catch below then drops
                                        // the whole response, so no field of it is saved.
                                        Object value = jsonObjectPair.get("v");
                                        int fieldType = jsonObjectPair.optInt("ft");

                                        // A missing t or ft gives 0; serverUploadTime records the
                                        // local clock at parse time.
                                        long serverUpdatedTime = jsonObjectPair.optLong("t");
                                        ContentValues values = new ContentValues();
                                        values.put("fieldValue", value.toString());
                                        values.put("fieldKey", fieldKey);
                                        values.put("appuid", AppState.getInstance().appUid);
                                        values.put("updatedTime", serverUpdatedTime);
                                        values.put("fieldType", fieldType);
                                        values.put("serverUploadTime", Long.valueOf(System.currentTimeMillis()));
                                        values.put("fieldDataType", UserInfoManager.getFieldDataType(value));
                                        fields.add(values);

                                    }
                                }
                            }
                        }
                        UserInfoDbOperations dbObject = new UserInfoDbOperations(context);
                        // Saved with session -1; only a zero status with rows returned leads to
                        // processing.
                        dbObject.saveUserFields(fields, -1, new DbCallback()
                        {
                            @Override
                            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
                            {
                                if (queryStatus == 0 && contentVals != null)
                                {
                                    UserInfoManager userInfoManager = new UserInfoManager(context);
                                    userInfoManager.processByAppUid(contentVals, true);
                                }
                            }
                        });

                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * json is only read when responseCode is 0.
     */
    private void handleInboxResponse(String json, int responseCode, final Context context)
    {

        try
        {
            String campaignId, badgeId;

            if (responseCode == 0)
            {
                final JSONObject jsonObject = new JSONObject(json);

                // get throws if "notifications" is missing, and that JSONException goes to the
                // listener's onError. A value that is not an array fails the cast instead, which
                // is not caught here.
                notifications = (JSONArray) jsonObject.get("notifications");
                // Rewards are merged before the ids are collected, so the rewritten reward ids
                // count as current and their stored rows are not removed as stale.
                mergeRewards(jsonObject.optJSONArray("rewards"));

                // Reset to -1 so the first processNextMessage moves to index 0.
                currentIndex = -1;
                final Set<String> msgIds = collectMessageIds(notifications);
                initDbOperations(context);
                String appUid = AppState.getInstance().appUid;
                // Stale cleanup keeps stored ids minus those in this response: for stored m1, m2,
                // m3 and a response listing m1 and m3, only m2 has its activity files and its row
                // removed.
                inboxDb.getMessageIds(appUid, new DbCallback()
                {
                    @Override
                    public void onResult(ArrayList<ContentValues> data, byte queryStatus, int sessionId)
                    {
                        if (data == null)
                        {
                            return;
                        }
                        Set<String> staleMsgIds = new HashSet<>();
                        for (ContentValues values : data)
                        {
                            String msgId = values.getAsString("MessageID");
                            staleMsgIds.add(msgId);
                        }
                        staleMsgIds.removeAll(msgIds);
                        if (staleMsgIds.size() > 0)
                        {
                            final String appUid = AppState.getInstance().appUid;
                            for (final String msgId : staleMsgIds)
                            {
                                // Session 10909. When the activity query returns null the message
                                // row is kept; otherwise each non-badge activity's file or
                                // directory under the inbox is deleted before the row itself.
                                inboxDb.getMessageActivities(msgId, appUid, 10909, new DbCallback()
                                {
                                    @Override
                                    public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
                                    {
                                        if (contentVals == null)
                                        {
                                            return;
                                        }
                                        for (ContentValues contentValues : contentVals)
                                        {
                                            if (Integer.parseInt(contentValues.getAsString("ActType")) != BKActivityTypes.ACTIVITY_BADGES.getValue())
                                            {
                                                String actId = contentValues.getAsString("ActID");
                                                String path = InboxManager.getInboxFilePath(InboxManager.this.context, actId);
                                                // Checked so that an ActID such as ../x cannot lead
                                                // deleteRecursive outside the inbox directory.
                                                if (isWithinDir(InboxManager.getInboxDir(InboxManager.this.context), path))
                                                {
                                                    InboxManager.deleteRecursive(new File(path));
                                                }
                                            }
                                        }
                                        inboxDb.deleteInboxMessage(msgId, appUid);
                                    }
                                });
                            }
                        }
                    }
                });
                // Each badge is looked up by badgeId joined with campaignId, so ids b1 and c9 give
                // b1c9; BadgeCallback then inserts or updates it from session 253.
                if (jsonObject.has("badges"))
                {
                    JSONArray badges = jsonObject.getJSONArray("badges");
                    for (int i = 0; i < badges.length(); i++)
                    {
                        JSONObject badgeObject = badges.getJSONObject(i);
                        if (badgeObject != null)
                        {
                            badgeId = badgeObject.getString("id");
                            campaignId = badgeObject.getString("campaignId");
                            DbCallback callback = new BadgeCallback(badgeObject, inboxDb, context);
                            inboxDb.getBadge(badgeId + campaignId, 253, callback);
                        }
                        else
                        {
                            BKUtilLogger.showErrorLog("bk_test", "No badges available");
                        }
                    }
                }
                // New rule data is saved and applied only when all three arrays are present.
                prepareRuleEngine(jsonObject);

                // messageCount includes the appended reward entries. An empty list reports noData
                // as true at once, with the lists from the last database read, and no stored-inbox
                // reload follows.
                if (notifications.length() > 0)
                {
                    messageCount = notifications.length();
                    processNextMessage();
                }
                else if (listener != null)
                {
                    listener.onInboxLoaded(true, inboxList, dateKeys, groupedByDate);
                }
            }
            else if (fromDb)
            {
                // Without fromDb a failed response ends the load with no listener call.
                fetchInboxFromDb();
            }
        }
        catch (JSONException e)
        {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
            if (listener != null)
            {
                listener.onError(e.getMessage());
            }
        }
    }

    /**
     * For each notification, finds the rewards with the same msgId, ignoring case, and rewrites
     * each into a notification of its own. Status, date and message are copied from the parent,
     * the msgId becomes a key built from the last activity id and the campaign id, and the last
     * repeatActivities entry takes that activity id. A notification with two matching rewards gets
     * two appended entries.
     */
    private void mergeRewards(JSONArray rewards)
    {

        // New entries are gathered here and appended after the loop, because the loop bound is
        // reread on each pass and appending inside it would make the loop visit the new entries
        // too.
        JSONArray rewardsArray = new JSONArray();
        // rewards is null when the response has no "rewards" array, and then nothing is merged.
        for (int i = 0; i < notifications.length(); i++)
        {
            JSONObject notificationObj = notifications.optJSONObject(i);
            String msgId = notificationObj.optString("msgId");
            JSONArray matchingRewards = new JSONArray();
            for (int j = 0; rewards != null && j < rewards.length(); j++)
            {
                JSONObject rewardsObj = rewards.optJSONObject(j);
                if (rewardsObj.optString("msgId").equalsIgnoreCase(msgId))
                {
                    matchingRewards.put(rewardsObj);
                }
            }
            for (int j = 0; j < matchingRewards.length(); j++)
            {
                JSONObject rewardsObj = matchingRewards.optJSONObject(j);
                // A missing field stops the rewrite of this reward, but the partly rewritten
                // object is still appended below.
                try
                {
                    rewardsObj.put("msgStatus", notificationObj.getString("msgStatus"));
                    rewardsObj.put("date", notificationObj.getString("date"));
                    rewardsObj.put("message", notificationObj.getString("message"));
                    JSONObject customData = rewardsObj.getJSONObject("customData");
                    JSONObject bk = customData.getJSONObject("bk");
                    String campaignId = bk.getString("campaignId");
                    JSONArray activity = bk.getJSONArray("activity");
                    JSONObject activityObj = activity.getJSONObject(activity.length() - 1);
                    String activityId = activityObj.getString("id");
                    String triviaId = ActivityKeys.buildKey(activityId, campaignId);
                    // allUsers and repeatActivities come from the parent notification's
                    // customData.bk object.
                    JSONObject source = notificationObj.getJSONObject("customData").getJSONObject("bk");
                    bk.put("allUsers", source.getString("allUsers"));
                    rewardsObj.put("triviaId", triviaId);
                    // Each reward gets its own copy of the notification's repeatActivities.
                    JSONArray activitiesArray = new JSONArray(source.getJSONArray("repeatActivities").toString());
                    JSONObject lastActivity = activitiesArray.getJSONObject(activitiesArray.length() - 1);
                    lastActivity.put("id", activityId);
                    bk.put("repeatActivities", activitiesArray);
                    customData.put("bk", bk);
                    rewardsObj.put("customData", customData);
                    // msgId is replaced last, after it has been matched and triviaId built.
                    rewardsObj.put("msgId", triviaId);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                rewardsArray.put(rewardsObj);
            }
        }
        for (int i = 0; i < rewardsArray.length(); i++)
        {
            try
            {
                notifications.put(rewardsArray.getJSONObject(i));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Creates the store once; later calls keep the store built from the first Context.
     */
    private void initDbOperations(Context context)
    {
        if (inboxDb == null)
        {
            inboxDb = new InboxDbOperations(context);
        }
    }

    /**
     * Persists the three arrays, then prepares the engine with them plus the stored aggregate map,
     * or with an empty map "[]" when none is stored. saveRules gets no callback, so nothing orders
     * the map read after the save.
     */
    private void prepareRuleEngine(JSONObject jsonObject) throws JSONException
    {

        if (jsonObject.has("aggregates") && jsonObject.has("aggValues") && jsonObject.has("liveRules"))
        {
            final String aggregates = jsonObject.getJSONArray("aggregates").toString();
            final String aggValues = jsonObject.getJSONArray("aggValues").toString();
            final String liveRules = jsonObject.getJSONArray("liveRules").toString();

            RuleEngineStore ruleStoreDb = new RuleEngineStore(context);
            ruleStoreDb.saveRules(aggregates, aggValues, liveRules, -1, null);
            ruleStoreDb.getAggregateMap(-1, new DbCallback()
            {
                @Override
                public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
                {
                    if (contentVals != null && contentVals.size() > 0)
                    {
                        ContentValues contentValues = contentVals.get(0);
                        String aggregatesMap = contentValues.getAsString("aggMap");
                        AppState.getInstance().ruleEngine.prepare(aggregates, aggValues, liveRules, aggregatesMap);
                    }
                    else
                    {
                        BKUtilLogger.showInfoLog("bk_test", "BK -- before prepare engine");
                        AppState.getInstance().ruleEngine.prepare(aggregates, aggValues, liveRules, "[]");
                        BKUtilLogger.showInfoLog("bk_test", "BK -- after prepare engine");
                    }
                }
            });
        }
    }

    /**
     * A notification without a msgId is skipped with a printed trace, and the remaining ids are
     * still collected.
     */
    private Set<String> collectMessageIds(JSONArray notifications)
    {
        Set<String> ids = new HashSet<>();

        for (int i = 0, len = notifications.length(); i < len; i++)
        {
            try
            {
                JSONObject jsonObject = notifications.getJSONObject(i);
                ids.add(jsonObject.getString("msgId"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        return ids;
    }

    /**
     * Canonical paths resolve .. and links before comparing, and the added separator excludes
     * siblings that share a prefix: for dir /a/bkInbox, /a/bkInbox/x is inside, while
     * /a/bkInboxOld/x and /a/bkInbox itself are not. An IOException counts as outside.
     */
    private static boolean isWithinDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /**
     * Deletes children before their directory, since a directory must be empty to be deleted. If
     * the listing fails the directory is left untouched, and a failed delete is only logged.
     */
    public static void deleteRecursive(File fileOrDir)
    {
        if (fileOrDir.isDirectory())
        {
            File[] subFiles = fileOrDir.listFiles();
            if (subFiles == null)
            {
                return;
            }
            for (File child : subFiles)
            {
                deleteRecursive(child);
                BKUtilLogger.devD("deleted file: " + fileOrDir.getName());
            }
        }
        if (!fileOrDir.delete())
        {
            BKUtilLogger.showErrorLog("bk_test", "Failed to delete file:", new FileNotFoundException("Failed to delete file: " + fileOrDir));
        }
    }

    /**
     * Folds joined rows into messages: a new MessageID starts a message, the same ActID adds a tag
     * to the current activity, and any other ActID starts a new activity. Rows (m1,a1,t1),
     * (m1,a1,t2), (m1,a2,t3), (m2,a3,t4) give m1 with a1[t1,t2] and a2[t3], then m2 with a3[t4].
     * Ids compare ignoring case.
     */
    private ArrayList<InboxMessage> buildInboxItems(ArrayList<ContentValues> rows)
    {

        ArrayList<InboxMessage> messages = new ArrayList<>();
        InboxMessage message = null;
        String currentMessageId = "";
        String currentActId = "";
        for (int i = 0; i < rows.size(); i++)
        {
            ContentValues values = rows.get(i);
            String messageId = values.getAsString("MessageID");
            String activityId = values.getAsString("ActID");

            // Rows must arrive grouped by message; a message whose rows are not adjacent starts a
            // second message with the same id.
            if (!currentMessageId.equalsIgnoreCase(messageId))
            {
                message = new InboxMessage();
                messages.add(message);
                message.setDate(values.getAsString("Date"));
                message.setMessageId(values.getAsString("MessageID"));
                message.setCampaignId(values.getAsString("CampaignID"));
                message.setRuleId(values.getAsString("ruleId"));
                message.setJourneyId(values.getAsString("journeyId"));
                message.setMsgStatus(values.getAsInteger("MsgStatus"));
                message.setDate(values.getAsString("Date"));
                message.setTitle(values.getAsString("Title"));
                activities = new ArrayList<>();
                activities.add(buildActivity(rows, i, activityId));
                currentMessageId = messageId;
                currentActId = activityId;

            }
            else if (currentActId.equalsIgnoreCase(activityId))
            {
                // activityTags is the list buildActivity last attached to an activity, so the tag
                // lands on the current activity.
                activityTags.add(values.getAsString("ActTag"));

            }
            else
            {
                activities.add(buildActivity(rows, i, activityId));
                currentMessageId = messageId;
                currentActId = activityId;
            }
            if (message != null)
            {
                // Set again on every row; it is the same list object that later rows extend.
                message.setActivities(activities);
            }
        }
        return messages;
    }

    /**
     * Sorts inboxList with InboxDateComparator and reverses it, then builds day labels: one for
     * yesterday, one for today and one per distinct older date in list order, with today first and
     * yesterday second. Each label then collects every message whose formatted date equals it. For
     * messages from today, yesterday and three days ago, dateKeys reads today's date, yesterday's
     * date, then the older date.
     */
    private void groupByDate()
    {

        dateKeys.clear();
        groupedByDate.clear();
        Collections.sort(inboxList, new InboxDateComparator());
        Collections.reverse(inboxList);
        final int size = inboxList.size();
        String dateKey = "";
        String todayDateKey = "";
        String yesterdayKey = "";
        for (int i = 0; i < size; i++)
        {
            // Stored dates are in seconds, hence the multiplication by 1000 before comparing with
            // the millisecond day starts.
            long epoch = Long.parseLong(inboxList.get(i).getDate()) * 1000;
            long todayStartTime = DateUtils.getStartOfTodayMillis();
            long yesterDayStartTime = DateUtils.getStartOfYesterdayMillis();

            if (epoch < yesterDayStartTime)
            {
                dateKey = DateUtils.formatDate(new Date(epoch));
                if (!dateKeys.contains(dateKey))
                {
                    dateKeys.add(dateKey);
                }
            }
            else if (epoch >= yesterDayStartTime && epoch < todayStartTime)
            {
                yesterdayKey = DateUtils.formatDate(new Date(epoch));
            }
            else if (epoch > todayStartTime)
            {
                todayDateKey = DateUtils.formatDate(new Date(epoch));
            }
        }
        if (!TextUtils.isEmpty(todayDateKey))
        {
            dateKeys.add(0, todayDateKey);
            if (!TextUtils.isEmpty(yesterdayKey))
            {
                dateKeys.add(1, yesterdayKey);
            }
        }
        else if (!TextUtils.isEmpty(yesterdayKey))
        {
            dateKeys.add(0, yesterdayKey);
        }
        // The second pass matches formatted dates instead of the ranges above, so a message lands
        // under whichever label equals its own formatted date.
        ArrayList<ArrayList<InboxMessage>> listItems = new ArrayList<>();
        for (int i = 0; i < dateKeys.size(); i++)
        {
            ArrayList<InboxMessage> dayItems = new ArrayList<>();
            for (int j = 0, size1 = inboxList.size(); j < size1; j++)
            {
                String date = DateUtils.formatDate(new Date(Long.parseLong(inboxList.get(j).getDate()) * 1000));
                if (dateKeys.get(i).equals(date))
                {
                    dayItems.add(inboxList.get(j));
                }
            }
            listItems.add(dayItems);
        }
        for (int i = 0; i < dateKeys.size(); i++)
        {
            groupedByDate.put(dateKeys.get(i), listItems.get(i));
        }
    }

    /**
     * Builds one activity from a row and starts a fresh tag list for it; that list stays in
     * activityTags so following rows with the same ActID can add to it.
     */
    private InboxActivity buildActivity(ArrayList<ContentValues> rows, int rowIndex, String activityId)
    {

        InboxActivity activity = new InboxActivity();
        ContentValues values = rows.get(rowIndex);
        activity.setActStatus(values.getAsInteger("ActStatus"));
        activity.setActType(values.getAsInteger("ActType"));
        activity.setCampaignId(values.getAsString("CampaignID"));
        activity.setActivityData(values.getAsString("ActivityData"));
        activityTags = new ArrayList<>();
        activityTags.add(values.getAsString("ActTag"));
        activity.setTags(activityTags);
        activity.setActivityId(activityId);
        activity.setMessageId(values.getAsString("MessageID"));
        return activity;
    }

    /**
     * Parses the message at currentIndex and looks it up (session 503). A message that fails to
     * parse is skipped.
     */
    private void fetchCurrentMessage()
    {

        JSONObject messageObj = null;
        String msgId = "";
        try
        {
            // The element is copied through its string form into a fresh JSONObject before
            // parsing.
            messageObj = new JSONObject(notifications.get(currentIndex).toString());
            currentMessage = InboxResponseParser.parse(messageObj, basePath);
            BKUtilLogger.showDebugLog("bk_test", " inbox module message  mINBOXDATA:::::::::::::::::::= " + currentMessage);
            msgId = currentMessage.getMessageId();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if (listener != null)
            {
                listener.onError("error");
            }
            // Skipping keeps the walk going, so one bad entry reports onError but does not stop
            // the remaining messages.
            processNextMessage();
            return;
        }
        String appUid = AppState.getInstance().appUid;
        // The session 503 result decides between update and insert in dbCallback.
        inboxDb.getInboxMessage(msgId, appUid, 503, dbCallback);
    }

    /**
     * Advances the walk; past the last entry the stored inbox is reread when fromDb is set, and
     * otherwise the load ends without a listener call.
     */
    private void processNextMessage()
    {
        currentIndex++;
        if (currentIndex < messageCount)
        {
            fetchCurrentMessage();
        }
        else
        {
            if (fromDb)
            {
                fetchInboxFromDb();
            }
        }
    }

    /**
     * The message row is inserted with session 501, which continues the walk; its activities are
     * inserted without a callback, so the walk does not wait for them.
     */
    private void saveInboxMessage(InboxMessage message)
    {
        inboxDb.insertInboxMessage(message, 501, dbCallback);
        inboxDb.insertMessageActivities(message, -1, null);
    }

    /**
     * Ignores a null or empty id; otherwise opens it through launchActivity, exactly as
     * openActivityById does.
     */
    public void openActivity(String activityId)
    {
        if (!TextUtils.isEmpty(activityId))
        {
            launchActivity(activityId);
        }
    }

    public void openActivityById(String activityId)
    {
        if (!TextUtils.isEmpty(activityId))
        {
            launchActivity(activityId);
        }
    }

    /**
     * Reads the push message's activities with session 123456 and opens the first row's activity,
     * using the key built from its ActID and CampaignID. The push flag is cleared first so no
     * later 501 or 502 result opens it again.
     */
    private void fetchActivityFromPush(String messageId)
    {
        String appUid = AppState.getInstance().appUid;
        inboxDb.getMessageActivities(messageId, appUid, 123456, new DbCallback()
        {
            @Override
            public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
            {
                BKUtilLogger.showDebugLog("bk_test", "BK activity with push data response ==" + queryStatus + "data---" + contentVals);
                if (queryStatus == 0 && contentVals != null)
                {
                    ContentValues values = contentVals.get(0);
                    String actId = values.getAsString("ActID");
                    String campId = values.getAsString("CampaignID");
                    AppState.getInstance().isFromPushNotification = false;
                    BKUtilLogger.showDebugLog("bk_test", "BK activity called ==");
                    launchActivity(ActivityKeys.buildKey(actId, campId));
                }
            }
        });
    }

    /**
     * Does nothing when no QuadaVan instance exists. The app's activityCallback is used when set;
     * otherwise a callback that only logs the events.
     */
    private void launchActivity(String activityId)
    {

        QuadaVan quadaVan = QuadaVan.getBKInstance();
        if (quadaVan != null)
        {
            BKActivityCallback loggingCallback = new BKActivityCallback()
            {
                @Override
                public void onActivityError(int errorCode)
                {
                    BKUtilLogger.showErrorLog("bk_test", "BK activity error ==" + errorCode);
                }

                @Override
                public void onActivityCreated(BKActivityTypes activityType)
                {
                    BKUtilLogger.showErrorLog("bk_test", "onActivityCreated activityType : " + activityType.name());
                }

                @Override
                public void onActivityDestroyed(BKActivityTypes activityType)
                {
                    BKUtilLogger.showErrorLog("bk_test", "onActivityDestroyed activityType : " + activityType.name());
                }

                @Override
                public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityType, Map<String, Object> actionData)
                {

                    BKUtilLogger.showErrorLog("bk_test", "onActivityDestroyed activityType : " + activityType.name() + ", actionData : " + actionData);
                }
            };
            BKActivityCallback callback = AppState.getInstance().activityCallback == null ? loggingCallback : AppState.getInstance().activityCallback;
            quadaVan.getActivity(activityId, callback);
        }
    }


    /**
     * Carries one badge from a server response through its database sessions: 253 is the lookup by
     * badgeId joined with campaignId, 254 the insert and 255 the achieved-time update. The Context
     * is held weakly, so a badge whose Context has been collected is neither inserted nor updated.
     */
    private static final class BadgeCallback implements DbCallback
    {

        private final InboxDbOperations dbOps;
        private final JSONObject badgeJson;
        private final WeakReference<Context> contextRef;

        BadgeCallback(JSONObject badgeJson, InboxDbOperations dbOps, Context context)
        {
            this.dbOps = dbOps;
            this.badgeJson = badgeJson;
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onResult(ArrayList<ContentValues> contentVals, byte queryStatus, int sessionId)
        {

            switch (sessionId)
            {
                case 253:
                    boolean isBadgeExist = false;
                    if (contentVals != null && contentVals.size() != 0)
                    {
                        isBadgeExist = true;
                    }
                    if (isBadgeExist)
                    {
                        ContentValues values = contentVals.get(0);
                        // Like an insert, an update is skipped once the Context has been collected.
                        if (contextRef.get() != null)
                            updateBadge(values, badgeJson);
                    }
                    else
                    {
                        Context context = contextRef.get();
                        if (context != null)
                        {
                            insertBadge(badgeJson, context);
                        }
                    }
                    break;
                case 254:
                    BKUtilLogger.showDebugLog("bk_test", "Badge Inserted: " + badgeJson.optString("id"));
                    break;
                case 255:
                    BKUtilLogger.showDebugLog("bk_test", "Badge Updated: " + badgeJson.optString("id"));
                    break;
            }
        }

        /**
         * Writes only changed name, description, title, tags and image fields, always sets status
         * to 1 and achievedTime, then updates the achieved time separately with session 255. A
         * changed image URL or image path triggers a download when the file is not already on
         * disk.
         */
        private void updateBadge(ContentValues previousValues, JSONObject badge)
        {
            String badgeId, campaignId;
            try
            {
                badgeId = badge.getString("id");
                campaignId = badge.getString("campaignId");
                ContentValues values = new ContentValues();
                InboxDbOperations.putIfChanged(previousValues, "name", badge.getString("name"), values);
                InboxDbOperations.putIfChanged(previousValues, "badgeDesc", badge.getString("description"), values);
                InboxDbOperations.putIfChanged(previousValues, "title", badge.getString("title"), values);

                final ArrayList<String> tags = new ArrayList<>();
                if (badge.has("tags"))
                {
                    final JSONArray tagsArray = badge.getJSONArray("tags");
                    for (int i = 0; i < tagsArray.length(); i++)
                    {
                        tags.add(tagsArray.getString(i));
                    }
                }
                // Tags are joined into one string before comparing, so an absent tags array
                // compares as an empty list.
                InboxDbOperations.putIfChanged(previousValues, "tags", ActivityKeys.joinTags(tags), values);

                String image = badge.getString("image");
                boolean imageUpdated = InboxDbOperations.putIfChanged(previousValues, "badgeImage", image, values);

                String imageName = badge.getString("imageName");
                // The caller checked that the Context has not been collected.
                String badgeDir = InboxManager.getBadgeDir(contextRef.get());
                // imageName is joined to the badge directory; isWithinDir below keeps a name
                // containing .. from writing outside it.
                String imagePath = badgeDir + File.separator + imageName;
                boolean imageUrlUpdated = InboxDbOperations.putIfChanged(previousValues, "badgeImageName", imagePath, values);
                if (imageUpdated || imageUrlUpdated)
                {

                    if (isWithinDir(badgeDir, imagePath) && !new File(imagePath).exists())
                    {
                        InboxManager.downloadImage(contextRef.get(), image, imagePath);
                    }
                }

                values.put("status", 1);
                // A missing at field gives 0.
                Long achievedTime = badge.optLong("at", 0);

                values.put("achievedTime", achievedTime);
                if (values.size() > 0)
                {

                    // single quotes are doubled so the id stays inside the SQL string literal
                    final String badgeWhere = String.format("%1$s = '%2$s'", "badgeId", (badgeId + campaignId).replace("'", "''"));

                    // For badge id b'1 and campaign c2 the clause becomes badgeId = 'b''1c2'.
                    dbOps.update("Badges", badgeWhere, values, -1, null);

                }
                dbOps.updateBadgeAchievedTime(badgeId, achievedTime, 255, this);
            }

            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        /**
         * Requires id, campaignId, name, image, description, title, imageName and campName; a
         * missing one throws and the badge is not stored. The image is requested before the row is
         * inserted, and only when the file is absent.
         */
        private void insertBadge(JSONObject badge, Context context)
        {

            String campId, badgeId;
            if (badge != null)
            {
                try
                {
                    badgeId = badge.getString("id");
                    campId = badge.getString("campaignId");
                    String badgeName = badge.getString("name");
                    String badgeImageUrl = badge.getString("image");
                    String badgeDesc = badge.getString("description");
                    String title = badge.getString("title");

                    String imageName = badge.getString("imageName");
                    String campName = badge.getString("campName");
                    final Long achievedTime = badge.optLong("at", 0);

                    final ArrayList<String> tags = new ArrayList<>();
                    if (badge.has("tags"))
                    {
                        final JSONArray tagsArray = badge.getJSONArray("tags");
                        for (int i = 0; i < tagsArray.length(); i++)
                        {
                            tags.add(tagsArray.getString(i));
                        }
                    }
                    final String badgeTags = ActivityKeys.joinTags(tags);

                    final String badgeDir = InboxManager.getBadgeDir(context);
                    final String imagePath = badgeDir + File.separator + imageName;
                    if (isWithinDir(badgeDir, imagePath) && !new File(imagePath).exists())
                    {
                        InboxManager.downloadImage(context, badgeImageUrl, imagePath);
                    }
                    ContentValues values = new ContentValues();
                    // The stored key is the id joined with the campaign id, the same key used for
                    // the session 253 lookup.
                    values.put("badgeId", badgeId + campId);
                    values.put("name", badgeName);
                    values.put("badgeImage", badgeImageUrl);
                    values.put("badgeDesc", badgeDesc);
                    values.put("title", title);
                    values.put("badgeImageName", imagePath);
                    values.put("status", 1);
                    values.put("tags", badgeTags);
                    values.put("campaignName", campName);
                    values.put("achievedTime", achievedTime);

                    dbOps.insertBadge(values, 254, this);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches an image and writes it as JPEG to imagePath on success; a failure is only logged.
     * The URL is set on the request right after building it, the response object is cast to a
     * Bitmap, and any exception while building or sending is caught and logged.
     */
    public static void downloadImage(final Context context, final String image, final String imagePath)
    {
        try
        {
            ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder(context);
            final NetworkRequest request = apiRequestBuilder.buildImageRequest(image);
            request.setUrl(image);
            NetworkClient.execute(request, new ResponseCallback()
            {

                @Override
                public void onResponse(int statusCode, String url, int responseCode, Object response, String exception)
                {
                    if (responseCode == 0)
                    {
                        BKUtilLogger.showDebugLog("bk_test", "download success for ad" + image);
                        FileUtil.saveBitmapAsJpeg(imagePath, (Bitmap) response);
                    }
                    else
                    {
                        BKUtilLogger.showErrorLog("bk_test", " Download Error Occurred::  " + image);
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            BKUtilLogger.showErrorLog("bk_test", e.getMessage());
        }
    }

    /**
     * Applied to the raw inbox response text before it is parsed; it must return JSON text for
     * handleInboxResponse to read.
     */
    public interface StringTransformer
    {
        public String transform(String value);
    }

}
