package com.quavevia.cricketclash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.SdkState;
import com.quadavan.StartedApp;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;
import com.quavevia.cricketclash.Upshot.push.DGMApplication;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's own start: Application from the manifest, launcher in the foreground, QuadaVan
 * initialised from the config asset against the stand-in it points at.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Rule
    public StartedApp started = new StartedApp();

    @Test
    public void launcherInTheForegroundAuthenticatesFromTheConfig() {
        assertTrue(started.app instanceof DGMApplication);
        NotificationManager manager = (NotificationManager) started.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel is created while the Application starts, before any notification is posted.
        assertNotNull(manager.getNotificationChannel(DGMApplication.PRIMARY_CHANNEL));
        assertTrue(QuadaVan.getBKInstance().isBkAuthenticated());
    }

    @Test
    public void fifteenSecondsInTheBackgroundEndTheSessionAndForegroundStartsAgain() throws Exception {
        FrameLayout container = new FrameLayout(started.launcher.get());
        started.launcher.get().setContentView(container);
        // The banner view is put into the container when it is delivered. The container's child
        // count is how the test sees it arrive and later leave.
        started.qv.getActivity(started.app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", new BKBannerAdCallback() {
            public void getBannerView(View bannerView, String tag) {
                container.addView(bannerView);
            }

            public void onErrorOccurred(int errorCode) {
            }
        });
        SdkState.await(10000, () -> container.getChildCount() == 1);
        // The event is left open so that ending the session has to close and send it, which gives
        // it an endTime.
        String match = QuadaVan.getBKInstance().createEvent("match", null, true);
        // With the launcher stopped the app is in the background. After 15 s there the session
        // ends, so the wait below allows 25 s.
        started.launcher.pause().stop();
        // terminate runs on the timer's thread: the event may reach the backend before the flag drops.
        SdkState.await(25000, () -> sent(match) != null && !QuadaVan.getBKInstance().isBkAuthenticated());
        assertTrue(sent(match).getLong("endTime") > 0);
        // The banner's removal is checked only after the main looper has run its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, container.getChildCount());

        started.launcher.start();
        // Waits both for authentication and for the authentication run to finish, so sessionActive
        // is read after it settles.
        SdkState.await(10000, () -> QuadaVan.getBKInstance().isBkAuthenticated() && !AppState.getInstance().authInProgress);
        assertEquals(true, AppState.getInstance().sessionActive);
    }

    private JSONObject sent(String eventId) {
        for (JSONObject event : started.backend.getEvents()) {
            if (event.optString("eventId").equals(eventId)) {
                return event;
            }
        }
        return null;
    }
}
