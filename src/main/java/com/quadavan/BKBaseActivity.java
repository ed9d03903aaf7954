/*
 * Every SDK screen extends this class. onCreate registers a receiver for a close action scoped to
 * the app's package with LocalBroadcastManager, and onDestroy unregisters it. Any screen still
 * open then finishes when that action is broadcast, whatever state it is in.
 */
package com.quadavan;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.activitymanager.ActivityController;

/**
 * Base of the SDK's screens. A screen closes itself when the close action is broadcast locally,
 * as QuadaVan.terminate does when the session ends.
 */
public abstract class BKBaseActivity extends Activity {

    /**
     * Subclasses set this themselves; BKInterstitialAdActivity reads it from its launch intent in
     * onCreate.
     */
    protected ActivityController activityModel;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Sender and receivers must build the same string, for example
     * "com.example.app.closeactivity", so broadcasters should call this rather than spell it out.
     */
    public static String getCloseAction(Context context) {
        return context.getPackageName() + ".closeactivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(getCloseAction(this)));
    }

    @Override
    protected void onDestroy() {
        // LocalBroadcastManager keeps a reference to each registered receiver. If it were not
        // removed here, it would hold this finished activity and call finish on it again.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
        super.onDestroy();
    }
}
