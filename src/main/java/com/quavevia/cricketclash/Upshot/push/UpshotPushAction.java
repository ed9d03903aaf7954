/*
 * Handles the broadcast for a tapped QuadaVan push. It opens the Unity game activity with the
 * notification's appData attached, then passes actionData and appData to Unity through BkUnityUtil
 * and the full extras bundle to QuadaVan. An intent without extras does nothing.
 */
package com.quavevia.cricketclash.Upshot.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.unity.BkUnityUtil;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles taps on QuadaVan push notifications.
 */
public class UpshotPushAction extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    Log.e("Bundle UpshotPushAction", "" + intent.getExtras());
    Bundle bundle = intent.getExtras();
    if (bundle != null) {
      // Both values come from the same extras. Either is null if its key is absent.
      String appData = intent.getStringExtra("appData");
      String actionData = bundle.getString("actionData");
      // The game activity is opened before Unity and QuadaVan are told about the action.
      onBkNotificationAction(appData, context);
      BkUnityUtil.notifyBkPushAction(actionData, appData);
      QuadaVan.getBKInstance().handlePushNotification(context, bundle);
    }
  }

  public void onBkNotificationAction(String appData, Context context) {
    JSONObject bkData = new JSONObject();
    // If put throws, the activity is not started and the error is only printed.
    try {
      bkData.put("BK_DATA", appData);
      Intent gameIntent = new Intent(context, UnityPlayerActivity.class);
      gameIntent.putExtra("BK_DATA", appData);
      // NEW_TASK is needed because a receiver's context is not an activity. SINGLE_TOP delivers
      // the intent to an existing game activity on top instead of creating a second one.
      gameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
      context.startActivity(gameIntent);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

}
