/*
 * Keeps QuadaVan running only while the app is in use. onCreate registers two notification
 * channels on Android O and later, and subscribes this object to BKAppStatusUtil's foreground and
 * background callbacks. Going to the background clears doInit and schedules a one-shot timer that
 * terminates QuadaVan after 15 seconds. Returning before the timer fires cancels it; any other
 * return calls initQuadaVan. The callbacks and the timer thread share doInit and lock the same
 * monitor, this object.
 */
package com.quavevia.cricketclash.Upshot.push;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.quadavan.QuadaVan;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.utils.BKAppStatusUtil;
import com.quavevia.cricketclash.R;
import com.quavevia.cricketclash.Upshot.customisation.BKActivityCustomizations;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts and stops QuadaVan as the app moves between foreground and background.
 */
public class DGMApplication extends Application implements BKAppStatusUtil.BKAppStatusListener {
    /**
     * Set in onCreate so that get() and initQuadaVan can reach the Application; it is null until
     * onCreate runs.
     */
    private static Application application;

    private TimerTask mTerminateTask;
    private Timer mTerminateTimer;
    /**
     * True means the next foreground must initialise QuadaVan, so it starts true and the first
     * foreground initialises. It is cleared on background and set back by the timer or by an early
     * return.
     */
    private boolean doInit = true;
    public static final String PRIMARY_CHANNEL = "default";

    @Override
    public void onCreate() {
        super.onCreate();
        // A default builder enables no detections, so this replaces any existing VM policy with
        // one that checks nothing.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        application = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerStatusChannel();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerChannel();
        }

        // this serves as both arguments, so the callbacks below are delivered to this object.
        BKAppStatusUtil.getInstance().register(this, this);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void registerStatusChannel() {
        String name = getString(R.string.channel_default);
        int importance = NotificationManager.IMPORTANCE_MIN;
        // Uses the channel id "notifications". Apart from the id, every setting matches
        // registerChannel.
        NotificationChannel channel =
                new NotificationChannel("notifications", name, importance);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void registerChannel() {
        String name = getString(R.string.channel_default);
        int importance = NotificationManager.IMPORTANCE_MIN;
        NotificationChannel channel =
                new NotificationChannel(PRIMARY_CHANNEL, name, importance);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
    }

    public static Application get() {
        return application;
    }


    /**
     * Initialises QuadaVan with the stored application rather than the passed context. Any
     * exception is printed and swallowed, and doInit stays true, so the next foreground tries
     * again.
     */
    public void initQuadaVan(Context context) {
        try {
            QuadaVan.initialiseQuadaVan(application, new BKAuthCallback() {
                @Override
                public void onAuthenticationError(String s) {

                }

                @Override
                public void onAuthenticationSuccess() {

                }
            });
            // Reached only if initialiseQuadaVan did not throw.
            BKActivityCustomizations.updateBkPreferences();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void onAppComesForeground(Activity activity) {
        // doInit is false only during a background spell whose timer has not fired yet; returning
        // then cancels the timer and skips initialisation, since QuadaVan is still running.
        if (doInit)
            initQuadaVan(activity);
        else {
            stopTimer();
            doInit = true;
        }
    }


    @Override
    public synchronized void onAppGoesBackground() {
        Log.e("App status==", "Background");
        // Cleared before the timer is scheduled, so the task sees the background state when it
        // runs.
        doInit = false;
        startTimer();
    }

    @Override
    public void onAppRemovedFromRecentsList() {
        Log.e("App status==", "removed from recent list");
    }

    // Terminates QuadaVan if the app stays in the background for 15 seconds
    private void startTimer() {
        try {
            // Cancels any earlier timer so that two background calls in a row leave only one
            // pending task. A cancelled Timer cannot be scheduled again, so a new one is created
            // each time.
            stopTimer();
            mTerminateTimer = new Timer();
            mTerminateTask = new TimerTask() {
                public void run() {
                    // Checked again because the app may have returned before the 15000 ms delay
                    // ran out; the lock keeps the foreground from passing between check and end.
                    synchronized (DGMApplication.this) {
                        if (!doInit) {
                            // After terminating, doInit is set true so that the next foreground
                            // initialises QuadaVan again.
                            QuadaVan.getBKInstance().terminate(getApplicationContext());
                            doInit = true;
                        }
                    }
                }
            };
            // A one-shot delay of 15000 ms on the Timer's own background thread.
            mTerminateTimer.schedule(mTerminateTask, 15000);
        } catch (Exception e) {

        }
    }

    /**
     * mTerminateTimer is not reset to null, so it may already be cancelled here; calling cancel
     * again has no effect.
     */
    private void stopTimer() {
        try {
            if (mTerminateTimer != null) {
                mTerminateTimer.cancel();
                mTerminateTimer.purge();
            }
        } catch (Exception e) {

        }
    }
}
