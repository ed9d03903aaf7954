package com.quavevia.cricketclash.Upshot.push;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.quavevia.cricketclash.R;

import java.util.Map;

/**
 * Firebase messaging entry point; only data messages carrying a "bk" key are passed on to
 * QuadaVan, all others are dropped.
 */
public class BKFirebaseMessagingService extends FirebaseMessagingService {
  private final static String TAG = "BKFBaseMessagingService";

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    super.onMessageReceived(remoteMessage);
    Bundle bundle = new Bundle();
    // Every data value is a string, so the bundle holds only strings until the two icon entries
    // are added.
    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
      bundle.putString(entry.getKey(), entry.getValue());
    }
    // Payloads without "bk" belong to other senders and get no notification here.
    if (bundle.containsKey("bk")) {
      bundle.putInt("lollipopNotificationSmallIcon", R.drawable.ic_stat_name);
      bundle.putInt("notificationSmallIconBgColor", Color.RED);
      sendPushBundletoBK(bundle, BKFirebaseMessagingService.this);
    }
  }

  private void sendPushBundletoBK(Bundle pushBundle, Context context) {
    Log.d(TAG, "Push Bundle: " + pushBundle.toString());
    QuadaVan bkInstance = QuadaVan.getBKInstance();
    // Skipped when QuadaVan has not been initialised, so a push arriving while terminated is
    // silently ignored.
    if (bkInstance != null) {
      bkInstance.buildEnhancedPushNotification(context, pushBundle, true);
    }
  }
}
