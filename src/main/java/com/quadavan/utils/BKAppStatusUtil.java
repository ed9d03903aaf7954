package com.quadavan.utils;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Tells its listener when the app comes to the foreground (its first Activity starts), goes to
 * the background (its last started Activity stops, other than for a configuration change) and is
 * removed from the recents list (through {@link TaskRemovedService}).
 */
public class BKAppStatusUtil implements Application.ActivityLifecycleCallbacks {

    public interface BKAppStatusListener {

        void onAppComesForeground(Activity activity);

        void onAppGoesBackground();

        void onAppRemovedFromRecentsList();
    }

    /**
     * Created eagerly, so TaskRemovedService can reach the listener without a register call.
     */
    private static final BKAppStatusUtil instance = new BKAppStatusUtil();

    private BKAppStatusListener listener;

    private int startedActivities;

    private boolean changingConfiguration;

    private BKAppStatusUtil() {
    }

    public static BKAppStatusUtil getInstance() {
        return instance;
    }

    public void register(Application application, BKAppStatusListener listener) {
        this.listener = listener;
        // Counts restart, so this should run before any Activity has started.
        startedActivities = 0;
        changingConfiguration = false;
        // Removing first keeps a second register from delivering every callback twice.
        application.unregisterActivityLifecycleCallbacks(this);
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
        // After a rotation the new Activity starts with the flag still set, so no foreground event
        // fires for it.
        if (startedActivities == 1 && !changingConfiguration) {
            activity.startService(new Intent(activity, TaskRemovedService.class));
            listener.onAppComesForeground(activity);
        }
        // Cleared once the first start after the flag is consumed.
        changingConfiguration = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
        // A rotation stops the old Activity and drops the count to 0; the flag keeps that from
        // reading as going to the background.
        changingConfiguration = activity.isChangingConfigurations();
        if (startedActivities == 0 && !changingConfiguration) {
            listener.onAppGoesBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * Runs while the app is in use; Android calls onTaskRemoved when the user swipes the app out
     * of the recents list.
     */
    public static class TaskRemovedService extends Service {

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Not restarted when the process is killed.
            return START_NOT_STICKY;
        }

        @Override
        public void onTaskRemoved(Intent rootIntent) {
            if (instance.listener != null) {
                instance.listener.onAppRemovedFromRecentsList();
            }
            // Stops the service once the removal has been reported.
            stopSelf();
        }
    }
}
