package com.quadavan.push.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stops the animation of a dismissed or tapped animated notification; a tap is then handled as on
 * any rich push.
 */
public class AnimatedLayoutListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int notificationId = intent.getIntExtra("notificationId", 0);
        // The animation stops first, so its thread does not post the notification again after a
        // dismissal or tap.
        AnimatedNotification.stop(notificationId);
        // Delete intents from NotificationUtils set no layoutType, so a dismissal only stops the
        // animation.
        if ("animated-msg".equals(intent.getStringExtra("layoutType"))) {
            EnhancedPushListener.openPush(context, intent, notificationId);
        }
    }
}
