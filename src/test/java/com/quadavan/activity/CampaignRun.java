package com.quadavan.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.quadavan.AppState;
import com.quadavan.QuadaVan;
import com.quadavan.SdkState;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.backend.BackendStandIn;
import com.quadavan.callback.BKActivityCallback;
import com.quavevia.cricketclash.Upshot.push.DGMApplication;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

/**
 * The app started as it starts itself, against the stand-in serving stubs/backend-data, and the
 * campaign screens it shows when asked through QuadaVan.getActivity.
 */
public class CampaignRun {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * calls exposes this Recorder's own list, so whatever show's requests trigger is visible
     * through run.calls.
     */
    private final Recorder callback = new Recorder();
    /** What the app's activity callback heard. */
    public final List<String> calls = callback.calls;
    public BackendStandIn backend;

    /** An activity callback that records what it hears. */
    public static class Recorder implements BKActivityCallback {
        public final List<String> calls = new ArrayList<>();

        public void onActivityError(int errorCode) {
            calls.add("error " + errorCode);
        }

        public void onActivityCreated(BKActivityTypes type) {
            calls.add("created " + type);
        }

        public void onActivityDestroyed(BKActivityTypes type) {
            calls.add("destroyed " + type);
        }

        public void quadaVanActivityPerformedActionWithParams(BKActivityTypes type, Map<String, Object> params) {
            calls.add("action " + type + " " + new TreeMap<>(params));
        }
    }

    /** Starts the app and waits until the activity is stored and its file, if any, unpacked. */
    public void start(String activityId, File unpacked) throws Exception {
        backend = BackendStandIn.startFromConfig(new File("src/main/assets/UpshotConfig.json"));
        SdkState.reset();
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        // With unpacked null it waits only for status 0. Otherwise it also waits for the file to
        // exist and for the .zip.lock file beside its folder to be gone.
        await(() -> actStatus(activityId) == 0 && (unpacked == null || unpacked.exists() && !new File(unpacked + ".zip.lock").exists()));
    }

    /** Starts the SDK anew, as a new start of the app does, so it fetches its inbox again. */
    public void restart() throws Exception {
        SdkState.reset();
        ((DGMApplication) app).initQuadaVan(app);
        // Waits only for authentication, not for the inbox; callers await the specific data they
        // need.
        await(() -> AppState.getInstance().authenticated);
    }

    public void stop() {
        if (backend != null) {
            backend.stop();
        }
    }

    public static void await(BooleanSupplier condition) throws InterruptedException {
        SdkState.await(10000, condition);
    }

    public static void idle(int millis) {
        // Advances the main looper's clock, running any posted tasks that fall due within millis.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String column(String column, String activityId) {
        // Returns null before authentication or before the database file exists, rather than
        // opening a missing database.
        if (!AppState.getInstance().authenticated || !app.getDatabasePath("QuadaVan").exists()) {
            return null;
        }
        // The column name is concatenated into the SQL, so only fixed column names may be passed;
        // activityId is bound as a parameter.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("QuadaVan").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT " + column + " FROM Activities WHERE ActID = ?", new String[]{activityId})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** 0 available, 1 taken, 2 skipped, 3 never again; -1 while not stored. */
    public int actStatus(String activityId) {
        String status = column("ActStatus", activityId);
        // The status is read as text and parsed, so a stored non-numeric value would throw
        // NumberFormatException.
        return status == null ? -1 : Integer.parseInt(status);
    }

    public String activityData(String activityId) {
        return column("ActivityData", activityId);
    }

    /**
     * Returns the controller, not the activity, so tests can reuse its intent to show the same
     * screen again or drive its lifecycle.
     */
    public <T extends Activity> ActivityController<T> show(BKActivityTypes type, String tag, Class<T> screen) throws Exception {
        QuadaVan.getBKInstance().getActivity(app, type, tag, callback);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The sub types of the activity's events the backend received, in order. */
    public List<Integer> events(String activityId) throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // dispatchNow reports a Boolean when it is done; any value, true or false, ends the wait,
        // and the backend's events are read afterwards.
        QuadaVan.getBKInstance().dispatchNow(app, false, sent::set);
        await(() -> sent.get() != null);
        List<Integer> subTypes = new ArrayList<>();
        // Keeps the backend's order, so repeated runs show up in sequence, for example 4, 5, 6, 4,
        // 5, 6, 8.
        for (JSONObject event : backend.getEvents()) {
            if (activityId.equals(event.getJSONObject("data").optString("activityId"))) {
                subTypes.add(event.getInt("subType"));
            }
        }
        return subTypes;
    }

    /**
     * Returns the first matching response, or null so that it can serve as an await condition.
     */
    public JSONObject response(String activityId) {
        for (JSONObject response : backend.getResponses()) {
            if (activityId.equals(response.optString("activityId"))) {
                return response;
            }
        }
        return null;
    }

    /**
     * Depth-first, with the root before its children and children in index order. So in a screen,
     * findAll(root, TextView.class).get(0) is the first TextView in tree order.
     */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    public static <T extends View> T find(View root, Class<T> type) {
        List<T> found = findAll(root, type);
        return found.isEmpty() ? null : found.get(0);
    }
}
