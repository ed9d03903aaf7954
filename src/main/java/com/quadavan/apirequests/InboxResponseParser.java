/*
 * Parses an inbox notification into an InboxMessage whose InboxActivity items each repeat the
 * message fields and add their own id, type, tags and raw JSON. An activity that names a zipUrl
 * also starts a background download of its zip. The zip is unpacked into the inbox or badge
 * folder, and a lock file marks the download while it runs. parse returns without waiting for any
 * download.
 */
package com.quadavan.apirequests;

import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipInputStream;

/**
 * Turns one inbox notification of the server into an InboxMessage with its activities:
 * {msgId, msgStatus, date (epoch s), message, customData.bk{campaignId, allUsers, ruleId, journeyId,
 * activity[{id, activityType, tag[], ...}]}}. Each activity's JSON is kept as its ActivityData.
 */
public class InboxResponseParser {

    public static InboxMessage parse(JSONObject notification, String basePath) throws JSONException {
        InboxMessage message = new InboxMessage();
        fillMessage(message, notification);
        // A missing customData, bk or activity makes getJSONObject or getJSONArray throw
        // JSONException, and no message is returned.
        JSONObject bk = notification.getJSONObject("customData").getJSONObject("bk");
        JSONArray activityArray = bk.getJSONArray("activity");
        ArrayList<InboxActivity> activities = new ArrayList<>();
        for (int i = 0; i < activityArray.length(); i++) {
            JSONObject activityJson = activityArray.getJSONObject(i);
            InboxActivity activity = new InboxActivity();
            // Each activity gets the message fields through the same fillMessage, since an
            // InboxActivity is filled as an InboxMessage.
            fillMessage(activity, notification);
            activity.setActivityId(activityJson.getString("id"));
            activity.setActType(activityJson.getInt("activityType"));
            // Every newly parsed activity starts at status 0.
            activity.setActStatus(0);
            activity.setActivityData(activityJson.toString());
            ArrayList<String> tags = new ArrayList<>();
            JSONArray tagArray = activityJson.optJSONArray("tag");
            // A missing tag array gives an empty list, not null.
            for (int j = 0; tagArray != null && j < tagArray.length(); j++) {
                tags.add(tagArray.getString(j));
            }
            activity.setTags(tags);
            activities.add(activity);
            // The download starts while parsing goes on. A zipUrl without a filename makes
            // getString throw and ends the whole parse.
            if (activityJson.has("zipUrl")) {
                // Badges unpack into the badge folder; every other activity type unpacks into the
                // inbox folder.
                boolean badge = activityJson.getInt("activityType") == BKActivityTypes.ACTIVITY_BADGES.getValue();
                fetchFiles(activityJson.getString("zipUrl"), activityJson.getString("filename"),
                        badge ? InboxManager.getBadgeDir(basePath) : InboxManager.getInboxDir(basePath));
            }
        }
        message.setActivities(activities);
        return message;
    }

    /**
     * The message fields, shared by the message and each of its activities.
     */
    private static void fillMessage(InboxMessage message, JSONObject notification) throws JSONException {
        JSONObject bk = notification.getJSONObject("customData").getJSONObject("bk");
        message.setMessageId(notification.getString("msgId"));
        // Optional fields fall back to the opt defaults (0, or the empty string); msgId, date and
        // campaignId are required and throw when absent.
        message.setMsgStatus(notification.optInt("msgStatus"));
        message.setDate(notification.getString("date"));
        message.setTitle(notification.optString("message"));
        message.setCampaignId(bk.getString("campaignId"));
        message.setAllUsersFlag(bk.optInt("allUsers"));
        message.setRuleId(bk.optString("ruleId"));
        message.setJourneyId(bk.optString("journeyId"));
    }

    /**
     * Downloads an activity's files (a zip of the folder "<dir>/", dir = filename up to its last
     * dash) on its own thread and unpacks them into the inbox folder (badges: the badge folder).
     * "<dir>.zip.lock" exists meanwhile, so the presenter waits for them. A folder already there
     * is kept.
     */
    private static void fetchFiles(String zipUrl, String fileName, final String parentDir) {
        final String dirPath = parentDir + File.separator + InboxManager.trimDashSuffix(fileName);
        // An existing folder means the files were unpacked before, so there is no download and no
        // lock.
        if (new File(dirPath).isDirectory()) {
            return;
        }
        final File lockFile = new File(dirPath + ".zip.lock");
        try {
            // The parent folder is created first because createNewFile needs it; if it cannot be
            // created, that shows up as the IOException below.
            new File(parentDir).mkdirs();
            lockFile.createNewFile();
        } catch (IOException e) {
            BKUtilLogger.showErrorLog("bk_test", "cannot create " + lockFile, e);
            return;
        }
        // The zip is saved next to the folder as "<dir>.zip" and removed once it has been handled.
        FileDownloader downloader = new FileDownloader(zipUrl, dirPath + ".zip");
        downloader.setListener(new FileDownloader.Listener() {
            @Override
            public void onDownloadStarted(String url, boolean resuming) {
            }

            @Override
            public void onDownloadProgress(String url, int downloaded, int contentLength) {
            }

            @Override
            public void onDownloadCompleted(String url, String filePath) {
                try {
                    // Unpacks into parentDir itself, so the folder at dirPath exists afterwards
                    // only if the zip's entries start with that folder name.
                    ZipUtils.unzip(new ZipInputStream(new FileInputStream(filePath)), parentDir);
                } catch (IOException e) {
                    BKUtilLogger.showErrorLog("bk_test", "cannot unpack " + filePath, e);
                }
                // The zip and the lock are removed even when unpacking failed, so code waiting on
                // the lock is released.
                new File(filePath).delete();
                lockFile.delete();
            }

            @Override
            public void onDownloadError(Exception e) {
                BKUtilLogger.showErrorLog("bk_test", "cannot download " + zipUrl, e);
                // On error only the lock is removed; since no folder was made, the next parse of
                // the same activity downloads it again.
                lockFile.delete();
            }
        });
        // Each download runs on a new thread named after the file.
        new Thread(downloader, fileName).start();
    }
}
