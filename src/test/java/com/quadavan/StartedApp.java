package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quadavan.activity.CampaignRun;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.backend.BackendStandIn;
import com.quadavan.inbox.InboxManager;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app started as it starts itself: the stand-in serves stubs/backend-data where the config
 * asset points, the launcher comes to the front and the app initialises QuadaVan; ready once the
 * inbox has stored the campaigns and unpacked the ads' files.
 */
public class StartedApp extends ExternalResource {
    /**
     * Robolectric's Application for the current test.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    public final QuadaVan qv = QuadaVan.getBKInstance();
    public BackendStandIn backend;
    public ActivityController<UnityPlayerActivity> launcher;

    /**
     * Records the callbacks of screens shown during the test.
     */
    public final CampaignRun.Recorder callback = new CampaignRun.Recorder();

    @Override
    protected void before() throws Throwable {
        // Reset first, so the launcher's initialise starts from a fresh process state.
        SdkState.reset();
        backend = BackendStandIn.startFromConfig(new File("src/main/assets/UpshotConfig.json"));
        // setup() runs the launcher through create to resume, and the launcher initialises the
        // SDK.
        launcher = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        File banner = new File(InboxManager.getInboxFilePath(app, "banner1"));
        File full = new File(InboxManager.getInboxFilePath(app, "interstitial1"));
        // Ready when the game campaign is stored with status 0 and both ads' images are unpacked,
        // with no zip lock left.
        SdkState.await(10000, () -> actStatus("game-1") == 0 && new File(banner, "promo2.png").exists() && new File(full, "full.png").exists()
                && !new File(banner + ".zip.lock").exists() && !new File(full + ".zip.lock").exists());
    }

    @Override
    protected void after() {
        // Stops every ad so that none outlives the test.
        qv.stopAds(null, BKActivityTypes.ACTIVITY_ANY);
        backend.stop();
    }

    public int actStatus(String activityId) {
        // Gives -1 before authentication, the same as a missing row.
        if (!AppState.getInstance().authenticated) {
            return -1;
        }
        // a connection of its own, since the SDK closes its own after each task
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("QuadaVan").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT ActStatus FROM Activities WHERE ActID = ?", new String[]{activityId})) {
            // Gives -1 when the activity has no row.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /** The sub types of the activity's events the backend received, sorted. */
    public List<Integer> events(String activityId) throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // Dispatches first, so the backend holds every event queued so far.
        qv.dispatchNow(app, false, sent::set);
        SdkState.await(10000, () -> sent.get() != null);
        List<Integer> subTypes = new ArrayList<>();
        for (JSONObject event : backend.getEvents()) {
            if (activityId.equals(event.getJSONObject("data").optString("activityId"))) {
                subTypes.add(event.getInt("subType"));
            }
        }
        Collections.sort(subTypes);
        return subTypes;
    }

    /** Waits for the next screen started and brings it up. */
    public <T extends Activity> T nextScreen(Class<T> screen) throws Exception {
        // peek leaves the intent in place for getNextStartedActivity.
        SdkState.await(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup() brings the screen up to the resumed state.
        T shown = Robolectric.buildActivity(screen, intent).setup().get();
        // the SDK's screens have their own header or close button, not the app's action bar
        assertNull(shown.getActionBar());
        return shown;
    }
}
