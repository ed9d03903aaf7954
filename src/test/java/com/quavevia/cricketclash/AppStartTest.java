package com.quavevia.cricketclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.SdkState;
import com.quadavan.backend.BackendStandIn;
import com.quavevia.cricketclash.Upshot.push.DGMApplication;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

/**
 * The app's own start: Application from the manifest, launcher in the foreground, QuadaVan
 * initialised from the config asset against the stand-in it points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private BackendStandIn backend;
    private ActivityController<UnityPlayerActivity> launcher;

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
        backend = BackendStandIn.startFromConfig(new File("src/main/assets/UpshotConfig.json"));
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        SdkState.await(10000, () -> AppState.getInstance().appStatus && !AppState.getInstance().authInProgress);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void launcherInTheForegroundAuthenticatesFromTheConfig() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DGMApplication);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(manager.getNotificationChannel(DGMApplication.PRIMARY_CHANNEL));
        assertTrue(QuadaVan.getBKInstance().isBkAuthenticated());
    }

    @Test
    public void fifteenSecondsInTheBackgroundEndTheSessionAndForegroundStartsAgain() throws Exception {
        String match = QuadaVan.getBKInstance().createEvent("match", null, true);
        launcher.pause().stop();
        // terminate runs on the timer's thread: the event may reach the backend before the flag drops.
        SdkState.await(25000, () -> sent(match) != null && !QuadaVan.getBKInstance().isBkAuthenticated());
        assertTrue(sent(match).getLong("endTime") > 0);

        launcher.start();
        SdkState.await(10000, () -> QuadaVan.getBKInstance().isBkAuthenticated() && !AppState.getInstance().authInProgress);
        assertEquals(true, AppState.getInstance().sessionActive);
    }

    private JSONObject sent(String eventId) {
        for (JSONObject event : backend.getEvents()) {
            if (event.optString("eventId").equals(eventId)) {
                return event;
            }
        }
        return null;
    }
}
