/*
 * Posts push notifications built from a push Bundle, either as a plain alert or from a per-push
 * directory that holds json.txt and images. prepareActivityData picks the path. With no activity
 * name and no zip URL it posts a plain notification at once. Otherwise it sets activityDirPath
 * under the inbox base path, then reuses that directory if it exists or downloads and extracts the
 * zip on a new thread. loadActivityData then reads the "Unit" object and dispatches on its
 * layoutType to the icon, big-image, banner or animated builders. activityDirPath must be set
 * before loadActivityData, setActionButton or the animated path read it.
 */
package com.quadavan.push.internal;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.quadavan.R;
import com.quadavan.core.log.CoreLogger;
import com.quadavan.core.network.FileDownloader;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.core.util.StreamUtils;
import com.quadavan.core.util.ZipUtils;
import com.quadavan.inbox.InboxManager;
import com.quadavan.push.PushSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built for a single push: the bundle, the alert text and appData are captured once in the
 * constructor and reused by every notification this instance posts.
 */
@SuppressWarnings("deprecation")
public class EnhancedPushNotifier {
    /**
     * Push payload; read later for "bk", "bk_mdata", "sound", "title" and "badge" whenever a
     * notification is built.
     */
    private final Bundle pushBundle;
    /**
     * Static and shared by all instances; the simple, gallery, banner and animated paths each
     * reassign it from their context before posting, so it always holds the last one fetched.
     */
    public static NotificationManager notificationManager;
    /**
     * This push's directory. It is set in prepareActivityData and read later by loadActivityData
     * and setActionButton.
     */
    private String activityDirPath = "";
    public Context context = null;
    /**
     * The three layout names are compared against Unit.layoutType in loadActivityData; "icon" is
     * matched there as a literal instead.
     */
    private final String bigImageType = "big-image";
    private final String bannerType = "banner";
    private final String animatedType = "animated-msg";
    /**
     * Stays "" when the bundle has no "alert"; used as the content text and, on Lollipop and
     * later, as the big text of the simple notification.
     */
    private String alertText = "";
    /**
     * Defaults to an empty JSON object and is forwarded as the "appData" extra on body clicks,
     * while action-button intents send "" in its place.
     */
    private String appData = "{}";

    /**
     * Only keys that are present overwrite the defaults, so a bundle without "alert" or "appData"
     * keeps "" and "{}".
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public EnhancedPushNotifier(Context ctx, Bundle bundle) {
        pushBundle = bundle;
        context = ctx;
        if (pushBundle != null) {
            if (pushBundle.containsKey("alert")) {
                alertText = pushBundle.getString("alert");
            }
            if (pushBundle.containsKey("appData")) {
                appData = pushBundle.getString("appData");
            }
        }

    }


    /**
     * Neither argument may be null, since isEmpty is called on both. If only one is empty, the
     * download or directory path is still taken; for example, an empty URL with a cached directory
     * still loads it.
     */
    public void prepareActivityData(final String activityName, String pushZipUrl) {
        if (activityName.isEmpty() && pushZipUrl.isEmpty()) {
            showSimpleNotification(pushBundle, context, null, null);
        } else {
            // mkdirs is tried only when the base is missing, and its result is just logged; a
            // failed creation surfaces later as a missing file or a download error.
            final String baseActDirPath = InboxManager.getBasePath(context) + File.separator + "bkEnhancedPush";
            File file = new File(baseActDirPath);
            if (!file.exists()) {
                boolean directoryCreated = file.mkdirs();
                CoreLogger.debug("file directory status:::" + directoryCreated);
            }
            // activityName is joined unchecked, so a name such as "../other" resolves outside the
            // base; isInsideDir compares canonical paths and such names fall back to a plain
            // notification.
            String requestedDirPath = baseActDirPath + File.separator + activityName;
            if (!isInsideDir(new File(baseActDirPath), new File(requestedDirPath))) {
                CoreLogger.debug("activity directory outside base path:" + activityName);
                showSimpleNotification(pushBundle, context, null, null);
                return;
            }
            activityDirPath = requestedDirPath;
            CoreLogger.debug("activityDirpath:" + activityDirPath);
            // The archive is saved beside the directory (base/promo1.zip for "promo1") and
            // unzipped into the base, so its entries must create promo1/json.txt for
            // loadActivityData to find them.
            final String downloadFilePath = activityDirPath + ".zip";
            file = new File(activityDirPath);
            // An existing directory counts as already downloaded, so a repeated push with the same
            // activity name skips the network entirely.
            if (file.exists() && file.isDirectory()) {
                loadActivityData(activityName);
            } else {
                ZipDownloadTask currZipDownloadTask = new ZipDownloadTask(pushZipUrl, downloadFilePath, baseActDirPath, activityName, "json.txt") {
                    @Override
                    public void onExtracted() {
                        CoreLogger.debug(" zip extracted");
                        loadActivityData(activityName);
                    }

                    @Override
                    public void onExtractFailed() {
                    }
                };
                // The download runs on its own thread named after the activity, so this method
                // returns before anything is posted for the zip case.
                Thread thread = new Thread(currZipDownloadTask, activityName);
                thread.start();
            }
        }
    }


    // Downloads the push zip, extracts it into the base directory and deletes the archive.
    private static abstract class ZipDownloadTask extends FileDownloader implements FileDownloader.Listener {
        /**
         * Directory the archive is unpacked into, which is the base directory and not the activity
         * directory itself.
         */
        private final String extractDir;
        private final String activityName;
        private final String jsonFileName;

        /**
         * The task listens to its own download events, so subclasses only implement the two
         * extraction callbacks.
         */
        public ZipDownloadTask(String url, String destinationFilePath, String extractDir, String activityName, String jsonFileName) {
            super(url, destinationFilePath);
            this.extractDir = extractDir;
            this.activityName = activityName;
            this.jsonFileName = jsonFileName;
            setListener(this);
        }

        /**
         * Called only after unzip finished without an IOException and the archive was deleted.
         */
        public abstract void onExtracted();

        public abstract void onExtractFailed();

        @Override
        public void onDownloadStarted(String urlStr, boolean resuming) {
            CoreLogger.debug("onDownloadStarted");
        }

        @Override
        public void onDownloadProgress(String url, int downloaded, int contentLen) {
            CoreLogger.debug("onDownloadProgress: downloaded=" + downloaded + " contentLen=" + contentLen);
        }

        /**
         * The zip is unpacked from the downloaded file path; the result of deleting the archive is
         * ignored, and onExtracted runs either way.
         */
        @Override
        public void onDownloadCompleted(String url, String filepath) {
            CoreLogger.debug("onDownloadCompleted");
            try {
                InputStream inputStream = new FileInputStream(filepath);
                ZipInputStream zipInputStream = new ZipInputStream(inputStream);
                ZipUtils.unzip(zipInputStream, extractDir);
                File zipFile = new File(filepath);
                zipFile.delete();
                onExtracted();

            } catch (IOException e) {
                e.printStackTrace();
                // A partly extracted directory would later be taken for a complete one.
                InboxManager.deleteRecursive(new File(extractDir, activityName));
                onExtractFailed();
            }
            CoreLogger.debug("ZipDownloaderTask completed");
        }

        @Override
        public void onDownloadError(Exception e) {
            CoreLogger.debug("onDownload onError =" + e.getLocalizedMessage());
            onExtractFailed();
        }
    }


    /**
     * When bitmap is null, the app icon is used as the large icon. activityName may be null and is
     * passed through to the listener as "actIdDirName".
     */
    public void showSimpleNotification(Bundle bundle, Context ctx, Bitmap bitmap, String activityName) {
        // Every call takes a new id from NotificationUtils, so repeated pushes add notifications
        // instead of replacing one.
        int notifId;
        // The application context is used for the system service, resources and intents, so the
        // caller's context is not held by the notification.
        Context context = ctx.getApplicationContext();
        CoreLogger.debug("entered notify");
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notifId = NotificationUtils.newNotificationId();

        // A body tap is delivered as a broadcast to EnhancedPushListener with "action" empty,
        // whereas button intents carry the button's own Action value.
        Intent notificationIntent = new Intent(context, EnhancedPushListener.class);

        String extras;
        extras = bundle.getString("bk");
        String soundData;
        soundData = bundle.getString("sound");
        notificationIntent.putExtra("appData", appData);
        notificationIntent.putExtra("action", "");
        notificationIntent.putExtra("bundle", extras);
        notificationIntent.putExtra("notifId", notifId);
        notificationIntent.putExtra("actIdDirName", activityName);
        notificationIntent.putExtra("bkMetadata", bundle.getString("bk_mdata"));

        PendingIntent pendingIntent;
        // PendingIntents that differ only in extras are treated as one, so a fresh request code
        // keeps FLAG_UPDATE_CURRENT from overwriting the extras of another live notification.
        pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.newRequestCode(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if(bitmap==null){
            bitmap = BitmapFactory.decodeResource(context.getResources(), NotificationUtils.getAppIcon(context));
        }
        Notification.Builder builder = new Notification.Builder(context)
                .setLargeIcon(bitmap)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setContentTitle(NotificationUtils.getTitle(bundle, context))
                .setContentText(alertText)
                .setSound(getSoundUri(soundData, context))
                .setDeleteIntent(NotificationUtils.createDeleteIntent("", notifId, context))
                .setOngoing(false);

        // Category, BigTextStyle and color are applied only on Lollipop and later; older versions
        // show a single text line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            builder.setStyle(new Notification.BigTextStyle().bigText(alertText));
            applyColor(bundle, builder);
        }
        // The small icon is set after the builder chain; the bundle's configured icon wins, and
        // the app icon is used otherwise.
        applySmallIcon(bundle, context, builder);
        // On Android O and later a notification without a channel is not shown, so this must run
        // before build.
        NotificationChannelHelper.applyChannel(context, builder);
        Notification newNotification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            newNotification = builder.build();
        } else {
            newNotification = builder.getNotification();
        }

        // "badge" must be a decimal integer string because Integer.parseInt is applied to it
        // directly; for example "3" sets number to 3.
        if (bundle.containsKey("badge")) {
            int badgeCount = Integer.parseInt(bundle.getString("badge"));
            newNotification.number = badgeCount;
        }
        notificationManager.notify(notifId, newNotification);

        CoreLogger.debug("prepare simple Notification notify " + notifId + context.getPackageName());
    }

    /**
     * Integer.MIN_VALUE from PushSettings means no color is configured, and then the builder keeps
     * its default color.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static void applyColor(Bundle bundle, Notification.Builder builder) {
        int color = PushSettings.settings.getColor(bundle);
        if (color != Integer.MIN_VALUE) {
            builder.setColor(color);
        }
    }

    /**
     * Same rule as applyColor, but for the NotificationCompat builder used by the animated layout.
     */
    private static void applyColorCompat(Bundle bundle, NotificationCompat.Builder builder) {
        int color = PushSettings.settings.getColor(bundle);
        if (color != Integer.MIN_VALUE) {
            builder.setColor(color);
        }
    }

    /**
     * Integer.MIN_VALUE means no small icon is configured, and then the app icon is used.
     */
    private static void applySmallIcon(Bundle bundle, Context context, Notification.Builder builder) {
        int smallIconId = PushSettings.settings.getSmallIcon(bundle);
        if (smallIconId == Integer.MIN_VALUE)
            builder.setSmallIcon(NotificationUtils.getAppIcon(context));
        else {
            builder.setSmallIcon(smallIconId);
        }
    }

    private static void applySmallIconCompat(Bundle bundle, Context context, NotificationCompat.Builder builder) {
        int smallIconId = PushSettings.settings.getSmallIcon(bundle);
        if (smallIconId == Integer.MIN_VALUE)
            builder.setSmallIcon(NotificationUtils.getAppIcon(context));
        else {
            builder.setSmallIcon(smallIconId);
        }
    }


    /**
     * Builds the same base notification as the simple path, without BigTextStyle, and then
     * attaches the RemoteViews. For big-image the views become the expanded bigContentView; for
     * banner they replace the collapsed contentView. Any other layoutType builds a notification
     * but posts nothing.
     */
    @SuppressLint("NewApi")
    public void showExpandedNotification(JSONObject jsonObject, RemoteViews bigContentView, String layoutType, String activityName) {
        Intent notificationLayoutIntent = new Intent(context, EnhancedPushListener.class);
        String extras;
        int notifId = NotificationUtils.newNotificationId();
        extras = pushBundle.getString("bk");
        String soundData;
        soundData = pushBundle.getString("sound");
        notificationLayoutIntent.putExtra("appData", appData);
        notificationLayoutIntent.putExtra("action", "");
        notificationLayoutIntent.putExtra("bundle", extras);
        notificationLayoutIntent.putExtra("notifId", notifId);
        notificationLayoutIntent.putExtra("actIdDirName", activityName);
        notificationLayoutIntent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));

        PendingIntent layoutPendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.newRequestCode(), notificationLayoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), NotificationUtils.getAppIcon(context));
        Notification.Builder builder = new Notification.Builder(context);
        // The level argument 3 only applies to this icon, which applySmallIcon replaces a few
        // lines below.
        builder.setSmallIcon(NotificationUtils.getAppIcon(context), 3)
                .setLargeIcon(appIcon)
                .setAutoCancel(true)
                .setContentIntent(layoutPendingIntent)
                .setContentTitle(NotificationUtils.getTitle(pushBundle, context))
                .setContentText(alertText)
                .setSound(getSoundUri(soundData, context))
                .setDeleteIntent(NotificationUtils.createDeleteIntent("", notifId, context))
                .setOngoing(false);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE);
            applyColor(pushBundle, builder);
        }
        applySmallIcon(pushBundle, context, builder);
        NotificationChannelHelper.applyChannel(context, builder);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            notification = builder.getNotification();
        }
        // bigContentView exists only from API 16, so on older devices the big-image push is logged
        // and dropped.
        if (layoutType.equals(bigImageType)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                notification.bigContentView = bigContentView;
                showGalleryNotification(jsonObject, notifId, notification, bigContentView, activityName);
            } else {
                CoreLogger.error("BigContentView only supports API Level>= 16");
            }

        } else if (layoutType.equals(bannerType)) {

            notification.contentView = bigContentView;
            showBannerNotification(notifId, notification, bigContentView, activityName);
        }

    }


    /**
     * Fills the title, the message and the app icon into the views and wires up to four action
     * buttons from the Unit's "actionButtons". A JSONException stops the loop, but buttons already
     * read stay wired. For example, if the third of three buttons lacks "imageName", buttons one
     * and two work and the third is never made visible, because setActionButton runs only after
     * all four fields are read.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showGalleryNotification(JSONObject jsonObject, int notifId, Notification notification, RemoteViews currentView, String activityName) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), NotificationUtils.getAppIcon(context));

        currentView.setTextViewText(R.id.push_title_text, NotificationUtils.getTitle(pushBundle, context));
        currentView.setTextViewText(R.id.push_msg_text, alertText);
        currentView.setImageViewBitmap(R.id.app_icon_image, appIcon);

        String extras = pushBundle.getString("bk");
        List<String> buttonAction = new ArrayList<String>();
        List<String> buttonId = new ArrayList<String>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("actionButtons");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject button = jsonArray.getJSONObject(i);
                String buttonName = button.getString("buttonName");
                String action = button.getString("Action");
                String imageName = button.getString("imageName");
                String bId = button.getString("btnId");
                setActionButton(buttonName, i, currentView, imageName);
                buttonAction.add(action);
                buttonId.add(bId);
                CoreLogger.debug("buttonName:" + buttonName + "  buttonAction" + action);


            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The button i intent is built only when at least i+1 buttons were parsed; a fifth or
        // later button is read but gets no click target.
        if (buttonAction.size() > 0) {
            // Each button intent carries that button's Action and btnId, and "appData" is sent
            // empty, unlike body taps.
            Intent button1Intent = new Intent(context, EnhancedPushListener.class);
            button1Intent.putExtra("action", buttonAction.get(0));
            button1Intent.putExtra("buttonId", buttonId.get(0));
            CoreLogger.debug("buttonactionvalue:::::" + buttonAction.get(0));
            button1Intent.putExtra("bundle", extras);
            button1Intent.putExtra("appData", "");
            button1Intent.putExtra("notifId", notifId);
            button1Intent.putExtra("actIdDirName", activityName);
            button1Intent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));
            PendingIntent button1PendingIntent = PendingIntent.getBroadcast(context,
                    NotificationUtils.newRequestCode(), button1Intent, PendingIntent.FLAG_UPDATE_CURRENT);
            currentView.setOnClickPendingIntent(R.id.button1_layout, button1PendingIntent);

        }
        if (buttonAction.size() > 1) {

            Intent button2Intent = new Intent(context, EnhancedPushListener.class);
            button2Intent.putExtra("action", buttonAction.get(1));
            button2Intent.putExtra("buttonId", buttonId.get(1));
            button2Intent.putExtra("appData", "");
            button2Intent.putExtra("bundle", extras);
            button2Intent.putExtra("notifId", notifId);
            button2Intent.putExtra("actIdDirName", activityName);
            button2Intent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));


            PendingIntent button2PendingIntent = PendingIntent.getBroadcast(context,
                    NotificationUtils.newRequestCode(), button2Intent, PendingIntent.FLAG_UPDATE_CURRENT);
            currentView.setOnClickPendingIntent(R.id.button2_layout, button2PendingIntent);
        }

        if (buttonAction.size() > 2) {

            Intent button3Intent = new Intent(context, EnhancedPushListener.class);
            button3Intent.putExtra("action", buttonAction.get(2));
            button3Intent.putExtra("buttonId", buttonId.get(2));
            button3Intent.putExtra("bundle", extras);
            button3Intent.putExtra("appData", "");
            button3Intent.putExtra("notifId", notifId);
            button3Intent.putExtra("actIdDirName", activityName);
            button3Intent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));

            PendingIntent button3PendingIntent = PendingIntent.getBroadcast(context,
                    NotificationUtils.newRequestCode(), button3Intent, PendingIntent.FLAG_UPDATE_CURRENT);
            currentView.setOnClickPendingIntent(R.id.button3_layout, button3PendingIntent);
        }
        if (buttonAction.size() > 3) {

            Intent button4Intent = new Intent(context, EnhancedPushListener.class);
            button4Intent.putExtra("action", buttonAction.get(3));
            button4Intent.putExtra("buttonId", buttonId.get(3));
            button4Intent.putExtra("bundle", extras);
            button4Intent.putExtra("appData", "");
            button4Intent.putExtra("notifId", notifId);
            button4Intent.putExtra("actIdDirName", activityName);
            button4Intent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));
            PendingIntent button4PendingIntent = PendingIntent.getBroadcast(context,
                    NotificationUtils.newRequestCode(), button4Intent, PendingIntent.FLAG_UPDATE_CURRENT);
            currentView.setOnClickPendingIntent(R.id.button4_layout, button4PendingIntent);
        }


        // A body tap gets the same extras as the content intent, and it is attached to both the
        // image and the whole layout so a tap anywhere outside the buttons acts as a body click.
        Intent layoutIntent = new Intent(context, EnhancedPushListener.class);
        layoutIntent.putExtra("notifId", notifId);
        layoutIntent.putExtra("bundle", extras);
        layoutIntent.putExtra("appData", appData);
        layoutIntent.putExtra("action", "");
        layoutIntent.putExtra("actIdDirName", activityName);
        layoutIntent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));

        PendingIntent imagePendingIntent = PendingIntent.getBroadcast(context,
                NotificationUtils.newRequestCode(), layoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        currentView.setOnClickPendingIntent(R.id.push_image, imagePendingIntent);
        currentView.setOnClickPendingIntent(R.id.main_push_layout, imagePendingIntent);

        notificationManager.notify(notifId, notification);

        CoreLogger.debug("prepare Gallery Notification notify ");
    }

    /**
     * Only push_image gets its own click intent here; the rest of the banner falls back to the
     * content intent set in showExpandedNotification.
     */
    private void showBannerNotification(int notifId, Notification notification, RemoteViews currentView, String activityName) {
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent layoutIntent = new Intent(context, EnhancedPushListener.class);
        String extras = pushBundle.getString("bk");
        layoutIntent.putExtra("notifId", notifId);
        layoutIntent.putExtra("bundle", extras);
        layoutIntent.putExtra("appData", appData);
        layoutIntent.putExtra("action", "");
        layoutIntent.putExtra("actIdDirName", activityName);
        layoutIntent.putExtra("bkMetadata", pushBundle.getString("bk_mdata"));
        PendingIntent imagePendingIntent = PendingIntent.getBroadcast(context,
                NotificationUtils.newRequestCode(), layoutIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        currentView.setOnClickPendingIntent(R.id.push_image, imagePendingIntent);

        notificationManager.notify(notifId, notification);
        CoreLogger.debug("prepareBannerNotification notify ");

    }


    /**
     * The icon is loaded from activityDirPath; the containment check rejects names such as "../x",
     * and an undecodable file leaves the layout's default image while the label is still set.
     * Positions above 3 match no case and change nothing.
     */
    private void setActionButton(String buttonName, int pos, RemoteViews currentView, String imageName) {

        File actionButtonImage = new File(activityDirPath + File.separator + imageName);
        Bitmap iconBitmap = null;
        if (actionButtonImage.exists() && isInsideDir(new File(activityDirPath), actionButtonImage)) {
            iconBitmap = BitmapFactory.decodeFile(actionButtonImage.getAbsolutePath());
        }


        switch (pos) {
            case 0:
                currentView.setViewVisibility(R.id.button1_layout, View.VISIBLE);
                if (iconBitmap != null) {
                    currentView.setImageViewBitmap(R.id.button1, iconBitmap);
                }
                currentView.setTextViewText(R.id.button1_text, buttonName);
                break;

            case 1:
                currentView.setViewVisibility(R.id.button2_layout, View.VISIBLE);
                if (iconBitmap != null) {
                    currentView.setImageViewBitmap(R.id.button2, iconBitmap);
                }
                currentView.setTextViewText(R.id.button2_text, buttonName);
                break;

            case 2:
                currentView.setViewVisibility(R.id.button3_layout, View.VISIBLE);
                if (iconBitmap != null) {
                    currentView.setImageViewBitmap(R.id.button3, iconBitmap);
                }
                currentView.setTextViewText(R.id.button3_text, buttonName);
                break;

            case 3:
                currentView.setViewVisibility(R.id.button4_layout, View.VISIBLE);
                if (iconBitmap != null) {
                    currentView.setImageViewBitmap(R.id.button4, iconBitmap);
                }
                currentView.setTextViewText(R.id.button4_text, buttonName);
                break;
        }


    }


    /**
     * The argument is the activity name, passed on as "actIdDirName". Files are read from the
     * push's activityDirPath. A missing file, "Unit" or "layoutType" leaves layoutType empty, and
     * then nothing is posted; a later field that is missing keeps the ones read before it.
     */
    private void loadActivityData(String activityName) {
        // json.txt is expected directly inside the activity directory, the same file name that is
        // passed to ZipDownloadTask.
        String notificationDataFilePath = activityDirPath + File.separator + "json.txt";
        File file = new File(notificationDataFilePath);
        CoreLogger.debug("notification data:::" + activityDirPath + ":" + notificationDataFilePath + ":" + file.exists());
        String layoutImage = "";
        String layoutType = "";
        RemoteViews currentView = null;
        JSONArray actionButtonArray = null;

        JSONObject unit = null;

        if (file.exists()) {
            try {
                InputStream fis = new FileInputStream(file);
                byte[] bytedata = StreamUtils.readBytes(fis);
                JSONObject jsonObject = JsonUtils.parseObject(bytedata);
                if (jsonObject != null) {
                    CoreLogger.debug("notification data:::" + jsonObject);
                    // Fields are read in the order layoutType, imageName, actionButtons, which is
                    // why a missing later field leaves the earlier ones set.
                    unit = jsonObject.getJSONObject("Unit");
                    if (unit != null) {
                        CoreLogger.debug("notification unit data:::" + unit);
                        layoutType = unit.getString("layoutType");
                        layoutImage = unit.getString("imageName");
                        actionButtonArray = unit.getJSONArray("actionButtons");

                    }
                }
            } catch (FileNotFoundException | JSONException e) {
                CoreLogger.logException("Exception::", e);
            }
        }
        // For "icon" the image becomes the large icon of a plain notification. A missing, outside
        // or undecodable image posts nothing, with no fallback to the app icon.
        if (layoutType.equals("icon")) {
            File layoutImageFile = new File(activityDirPath + File.separator + layoutImage);
            if (layoutImageFile.exists() && isInsideDir(new File(activityDirPath), layoutImageFile)) {
                Bitmap layoutImageBitmap;
                layoutImageBitmap = BitmapFactory.decodeFile(layoutImageFile.getAbsolutePath());
                if (layoutImageBitmap != null) {
                    showSimpleNotification(pushBundle, context, layoutImageBitmap, activityName);
                }
            }
        }
        // The layout is chosen by button count. For example, 3 buttons use big_image_new_3, while
        // 0 or more than 4 use the one-button layout with its button area hidden.
        if (layoutType.equals(bigImageType)) {
            int actionButtonCount = 0;
            if (actionButtonArray != null) {
                actionButtonCount = actionButtonArray.length();
            }
            switch (actionButtonCount) {
                case 1:
                    currentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    break;
                case 2:
                    currentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_2);
                    break;
                case 3:
                    currentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_3);
                    break;
                case 4:
                    currentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_4);
                    break;
                default:
                    currentView = new RemoteViews(context.getPackageName(), R.layout.big_image_new_1);
                    currentView.setViewVisibility(R.id.one_button_layout, View.GONE);
                    break;
            }

        } else if (layoutType.equals(bannerType)) {
            currentView = new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);

        }
        // The image is optional: if it is missing or undecodable, the views are posted without it,
        // and any exception while loading is printed and ignored before posting.
        if (layoutType.equals(bannerType) || layoutType.equals(bigImageType)) {
            try {
                File layoutImageFile = new File(activityDirPath + File.separator + layoutImage);
                if (layoutImageFile.exists() && isInsideDir(new File(activityDirPath), layoutImageFile)) {
                    Bitmap layoutImageBitmap = BitmapFactory.decodeFile(layoutImageFile.getAbsolutePath());
                    if (layoutImageBitmap != null) {
                        if (currentView != null) {
                            currentView.setImageViewBitmap(R.id.push_image, layoutImageBitmap);
                        }
                        CoreLogger.debug("remote views set bitmap");
                    } else {
                        CoreLogger.debug("remote views set bitmap status::");
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            showExpandedNotification(unit, currentView, layoutType, activityName);
        }
        // For the animated layout, the image at layoutImage is handed to AnimatedNotification.show
        // together with the push_image view id. The anonymous subclass supplies the banner views
        // and builds each notification from them with the given id.
        if (layoutType.equals(animatedType)) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            CoreLogger.debug("remote views animated");
            String gifImagePath = activityDirPath + File.separator + layoutImage;
            AnimatedNotification animatedNotification = new AnimatedNotification(notificationManager) {
                @Override
                protected RemoteViews createRemoteViews() {
                    return new RemoteViews(context.getPackageName(), R.layout.push_banner_layout);
                }

                @Override
                protected Notification buildNotification(RemoteViews currentViews, int notifId) {
                    // The title falls back to a fixed app name when "title" is missing or empty,
                    // unlike the other paths, which use NotificationUtils.getTitle.
                    String title = "QuadaVan";
                    if (pushBundle.containsKey("title") && (!TextUtils.isEmpty(pushBundle.getString("title")))) {
                        title = pushBundle.getString("title");
                    }

                    String soundData = pushBundle.getString("sound");

                    String bundleExtra = pushBundle.getString("bk");
                    // The content intent opens the app's launcher activity directly, whereas the
                    // other layouts send a broadcast.
                    Intent resultIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                    resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    // Taps on the image go to AnimatedLayoutListener; note that the id is stored
                    // under "notificationId", not the "notifId" key the other listeners receive.
                    Intent animationClickIntent = new Intent(context, AnimatedLayoutListener.class);
                    animationClickIntent.putExtra("action", "");
                    animationClickIntent.putExtra("bundle", bundleExtra);
                    animationClickIntent.putExtra("appData", appData);
                    animationClickIntent.putExtra("layoutType", animatedType);
                    animationClickIntent.putExtra("notificationId", notifId);
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NotificationUtils.newRequestCode(), animationClickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    currentViews.setOnClickPendingIntent(R.id.push_image, pendingIntent);
                    Bitmap appIcon = BitmapFactory.decodeResource(context.getResources(), NotificationUtils.getAppIcon(context));
                    PendingIntent contentIntent = PendingIntent.getActivity(context,
                            NotificationUtils.newRequestCode(), resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                    NotificationCompat.Builder builder =
                            new NotificationCompat.Builder(context);
                    builder.setAutoCancel(true)
                            .setLargeIcon(appIcon)
                            .setContentIntent(contentIntent)
                            .setContentTitle(title)
                            .setContent(currentViews)
                            .setContentText(alertText)
                            .setWhen(0)
                            .setSound(getSoundUri(soundData, context))
                            .setDeleteIntent(NotificationUtils.createGifDeleteIntent("gifDelete", notifId, context));
                    // High priority is set from Jelly Bean on; on O and later the channel's
                    // importance applies instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        applyColorCompat(pushBundle, builder);
                    }
                    applySmallIconCompat(pushBundle, context, builder);
                    NotificationChannelHelper.applyChannel(context, builder);
                    return builder.build();

                }
            };
            try {
                // The animated image is checked for containment here, but not for existence; a
                // missing file makes show throw FileNotFoundException, which is caught and
                // printed, so nothing is posted.
                if (isInsideDir(new File(activityDirPath), new File(gifImagePath))) {
                    animatedNotification.show(gifImagePath, R.id.push_image);
                } else {
                    CoreLogger.debug("animated image outside activity directory:" + layoutImage);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before comparing. Appending the separator
     * stops "/base/ab" from matching "/base/abc", and the base directory itself also counts as
     * inside. For example, "/base/x/../../etc" resolves to "/etc" and returns false. An
     * IOException while resolving also returns false.
     */
    private static boolean isInsideDir(File baseDir, File file) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.equals(basePath) || filePath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private Uri getSoundUri(String soundData, Context context) {
        Uri soundUri = null;
        if (soundData != null) {
            int soundResourceId = context.getResources().getIdentifier(soundData, "raw", context.getPackageName());
            CoreLogger.debug("Sound file" + soundData + " Uri:" + soundUri);
            if (soundResourceId == 0) {
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            } else {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceId);
            }
        }
        return soundUri;

    }


}
