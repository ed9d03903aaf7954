/*
 * Tests the app-status listener that BKAppStatusUtil registers on the application, recording each
 * callback as a word in calls. Foreground and background must be reported once for the whole app
 * across two activities. A rotation must not count as going to the background, and a task removal
 * must reach the listener through TaskRemovedService.
 */
package com.quadavan.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BKAppStatusUtilTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * JUnit makes a new test instance for each test, so calls starts empty every time register is
     * used.
     */
    private void register() {
        Application application = RuntimeEnvironment.getApplication();
        BKAppStatusUtil.getInstance().register(application, new BKAppStatusUtil.BKAppStatusListener() {
            @Override
            public void onAppComesForeground(Activity activity) {
                calls.add("foreground");
            }

            @Override
            public void onAppGoesBackground() {
                calls.add("background");
            }

            @Override
            public void onAppRemovedFromRecentsList() {
                calls.add("removed");
            }
        });
    }

    @Test
    public void foregroundAndBackgroundAreReportedOncePerAppTransition() {
        register();
        // Both activities are created and resumed, yet only one "foreground" may be reported.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        // The second activity is still started, so stopping the first must not report background.
        first.pause().stop();
        assertEquals(List.of("foreground"), calls);

        // Stopping the last started activity is the app going to the background.
        second.pause().stop();
        assertEquals(List.of("foreground", "background"), calls);

        // Restarting either activity brings the app back and reports foreground a second time.
        first.start().resume();
        assertEquals(List.of("foreground", "background", "foreground"), calls);
    }

    @Test
    public void rotationIsNoBackgroundSpell() {
        register();
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // Copies the current configuration and flips its orientation: portrait becomes landscape,
        // and any other value becomes portrait.
        Configuration rotated = new Configuration(activity.get().getResources().getConfiguration());
        rotated.orientation = rotated.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
        // Robolectric may recreate the activity for this change, stopping and restarting it. The
        // listener must still have seen only the first foreground.
        activity.configurationChange(rotated);
        assertEquals(List.of("foreground"), calls);
    }

    @Test
    public void removalFromRecentsReachesTheListener() {
        register();
        Robolectric.buildActivity(Activity.class).setup();
        // Setting up an activity must have started TaskRemovedService.
        Intent started = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(BKAppStatusUtil.TaskRemovedService.class.getName(), started.getComponent().getClassName());

        // onTaskRemoved is called directly, with a null intent, on a created instance of the
        // service.
        Robolectric.buildService(BKAppStatusUtil.TaskRemovedService.class).create().get().onTaskRemoved(null);
        assertEquals(List.of("foreground", "removed"), calls);
    }
}
