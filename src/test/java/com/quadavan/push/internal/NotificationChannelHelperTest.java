package com.quadavan.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationChannelHelperTest {

    @Test
    public void notificationIsPostedOnTheSdkChannel() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.quavevia.cricketclash.R.drawable.ic_stat_name)
                .setContentTitle("title");
        NotificationChannelHelper.applyChannel(context, builder);
        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);

        assertEquals("notifications", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("notifications"));
        assertEquals("Cricket Clash", context.getString(com.quavevia.cricketclash.R.string.channel_default));
    }
}
