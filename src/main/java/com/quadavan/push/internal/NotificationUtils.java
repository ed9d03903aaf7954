package com.quadavan.push.internal;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Ids, icon, title and delete intents shared by the rich push notifications.
 */
public class NotificationUtils {
    /**
     * Seeded from the clock in seconds, so ids of a new process do not meet those still on screen.
     */
    private static final AtomicInteger nextId = new AtomicInteger((int) (System.currentTimeMillis() / 1000));

    public static int newNotificationId() {
        // Notification ids and request codes come from one counter, so they never repeat within a
        // process. E.g. a seed of 1000 gives 1001, 1002.
        return nextId.incrementAndGet();
    }

    public static int newRequestCode() {
        return nextId.incrementAndGet();
    }

    public static int getAppIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    /**
     * The push's "title", else the app's label.
     */
    public static CharSequence getTitle(Bundle bundle, Context context) {
        String title = bundle.getString("title");
        // TextUtils.isEmpty covers both null and "", and either falls back to the app label.
        if (!TextUtils.isEmpty(title)) {
            return title;
        }
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
    }

    /**
     * Tells AnimatedLayoutListener that the notification was dismissed, so an animation still
     * running on it stops.
     */
    public static PendingIntent createDeleteIntent(String action, int notifId, Context context) {
        Intent intent = new Intent(context, AnimatedLayoutListener.class);
        intent.putExtra("action", action);
        intent.putExtra("notificationId", notifId);
        // A fresh request code keeps each notification's PendingIntent separate. A shared code
        // would let FLAG_UPDATE_CURRENT overwrite another notification's extras.
        return PendingIntent.getBroadcast(context, newRequestCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static PendingIntent createGifDeleteIntent(String action, int notifId, Context context) {
        // This is the same intent as createDeleteIntent.
        return createDeleteIntent(action, notifId, context);
    }
}
