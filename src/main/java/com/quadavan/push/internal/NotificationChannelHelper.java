/*
 * Assigns the builder the "notifications" channel with high importance, creating it through
 * NotificationManager first, and does nothing below Android O. The two overloads repeat the same
 * steps for framework and NotificationCompat builders.
 */
package com.quadavan.push.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class NotificationChannelHelper {

    public static void applyChannel(Context context, Notification.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        // The same id and name are used on each call, so every notification shares one channel.
        // Re-creating a channel that already exists does not change the importance set the first
        // time.
        String notificationChannelId = "notifications";
        NotificationChannel channel = new NotificationChannel(notificationChannelId, "notifications", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(notificationChannelId);
    }

    public static void applyChannel(Context context, NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;
        String notificationChannelId = "notifications";
        NotificationChannel channel = new NotificationChannel(notificationChannelId, "notifications", NotificationManager.IMPORTANCE_HIGH);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        builder.setChannelId(notificationChannelId);
    }

}
