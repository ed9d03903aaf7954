package com.quadavan.push.internal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives taps on rich push notifications and their buttons. The notification is removed and the
 * tap handed to the app's push action receiver, which registers for "<package>.bkpushaction" and
 * reads the push as "bundle", its data as "appData" and the button's action as "actionData".
 */
public class EnhancedPushListener extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives id 0, and notification 0 is cancelled.
        openPush(context, intent, intent.getIntExtra("notifId", 0));
    }

    static void openPush(Context context, Intent intent, int notifId) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notifId);
        Intent pushAction = new Intent(context.getPackageName() + ".bkpushaction");
        // Setting the package limits delivery to receivers in this app.
        pushAction.setPackage(context.getPackageName());
        // All extras of the tap are copied. "actionData" is set afterwards, so it replaces any
        // extra of that name.
        pushAction.putExtras(intent);
        pushAction.putExtra("actionData", intent.getStringExtra("action"));
        context.sendBroadcast(pushAction);
    }
}
