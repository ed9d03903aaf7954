package com.quavevia.cricketclash;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.backend.BackendStandIn;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The app's start: the backend stand-in listens where the config asset points, Robolectric creates
 * the Application from the manifest, the launcher comes to the foreground and the app initialises
 * QuadaVan itself. Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * This test asserts nothing. It prints what the app did and fails only on an exception.
     */
    @Test
    public void start() throws Exception {
        // The backend listens where the config asset points, so the app's own initialisation
        // reaches it unchanged.
        BackendStandIn backend = BackendStandIn.startFromConfig(new File("src/main/assets/UpshotConfig.json"));
        try {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (NotificationChannel channel : notifications.getNotificationChannels()) {
                System.out.println("Notification channel: " + channel.getId() + " (" + channel.getName() + ")");
            }

            // setup() runs create, start and resume, bringing the launcher to the foreground as a
            // real start would.
            Robolectric.buildActivity(UnityPlayerActivity.class).setup();
            System.out.println("Launcher in the foreground: " + UnityPlayerActivity.class.getName());

            AppState state = AppState.getInstance();
            // Waits at most 20 s. On timeout the loop simply ends, and the line below prints the
            // state it reached.
            long end = System.currentTimeMillis() + 20000;
            while ((state.authInProgress || !state.appStatus) && System.currentTimeMillis() < end) {
                idle(100);
            }
            System.out.println("Authenticated: " + QuadaVan.getBKInstance().isBkAuthenticated()
                    + ", app status active: " + state.appStatus);
            // the work after authentication: events, inbox, user info
            for (int i = 0; i < 30; i++) {
                // About 3 s in all: 30 rounds of 100 ms.
                idle(100);
            }
            System.out.println("User id: " + QuadaVan.getBKInstance().getUserId(app) + ", SDK " + QuadaVan.getBKInstance().getSdkVersion());
            System.out.println("User info at the backend: " + backend.getUserInfo(state.appUid));
            final List<HashMap<String, Object>> inbox = new ArrayList<>();
            QuadaVan.getBKInstance().fetchInboxInfo(inbox::addAll);
            // Gives the inbox callback 500 ms. Messages that arrive later are not printed.
            idle(500);
            for (HashMap<String, Object> message : inbox) {
                System.out.println("Inbox message: " + message);
            }
            for (JSONObject event : backend.getEvents()) {
                System.out.println("Event at the backend: " + event);
            }
        } finally {
            backend.stop();
        }
    }

    /**
     * Runs the main-thread work first, then sleeps so background threads can progress before the
     * next check.
     */
    private static void idle(long millis) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(millis);
    }
}
