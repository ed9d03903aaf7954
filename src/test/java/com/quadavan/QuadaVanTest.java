/*
 * Robolectric tests that drive the SDK end to end against the backend held by StandInRule. They
 * cover authentication with a wrong, empty or malformed reply, event creation and dispatch, user
 * info, location, push details with timed dispatch and reset, and an opt-out that must survive a
 * restart. Each test begins with SdkState.reset, and most then call start, which initialises with
 * "app-1" and requires a success callback. The SDK works on background threads, so assertions wait
 * through SdkState.await, which polls while idling the main looper.
 */
package com.quadavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.quadavan.callback.BKAuthCallback;
import com.quadavan.networking.StandInRule;
import com.quadavan.unity.BkUnityUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class QuadaVanTest {

    /**
     * Every initialise points at standIn.backend, and the assertions read back the events, user
     * fields and push details it records.
     */
    @Rule
    public StandInRule standIn = new StandInRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * SdkState.reset clears fields on the same instance that getBKInstance returns and does not
     * replace it, so this reference stays usable.
     */
    private final QuadaVan qv = QuadaVan.getBKInstance();
    /**
     * Holds "success" or the error message from the last auth callback; null means no callback
     * yet, which is the condition the waits loop on.
     */
    private final AtomicReference<String> auth = new AtomicReference<>();

    private final BKAuthCallback authCallback = new BKAuthCallback() {
        @Override
        public void onAuthenticationSuccess() {
            auth.set("success");
        }

        @Override
        public void onAuthenticationError(String message) {
            auth.set(message);
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkState.reset();
    }

    private void start() throws Exception {
        SdkState.initialise(standIn.backend, "app-1", authCallback);
        // Waits up to 10 s for either callback, then requires success, so a failed start stops the
        // test here.
        SdkState.await(10000, () -> auth.get() != null);
        assertEquals("success", auth.get());
    }

    private static HashMap<String, Object> map(String key, Object value) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(key, value);
        return map;
    }

    /**
     * Looks up a sent event by the id that createEvent returned; null when the backend has none.
     */
    private JSONObject sentEvent(String eventId) {
        for (JSONObject event : standIn.backend.getEvents()) {
            if (event.optString("eventId").equals(eventId)) {
                return event;
            }
        }
        return null;
    }

    private String storedField(String key) {
        // Fields come back as objects with a "k" key and a "v" value; the first match wins.
        for (JSONObject field : standIn.backend.getUserInfo("")) {
            if (field.optString("k").equals(key)) {
                return field.optString("v");
            }
        }
        return null;
    }

    private void dispatch() throws Exception {
        AtomicReference<Boolean> sent = new AtomicReference<>();
        // The callback reports whether the dispatch succeeded: the wait needs any value, and the
        // assert then requires true.
        qv.dispatchNow(app, false, sent::set);
        SdkState.await(10000, () -> sent.get() != null);
        assertTrue(sent.get());
    }

    @Test
    public void wrongAppIdIsNotAuthenticated() throws Exception {
        // an empty app id ends that start at once and leaves the next one free
        SdkState.initialise(standIn.backend, "", authCallback);
        SdkState.initialise(standIn.backend, "other-app", authCallback);
        SdkState.await(10000, () -> auth.get() != null);
        assertEquals("Account is inactive", auth.get());
        assertFalse(qv.isBkAuthenticated());
        assertFalse(AppState.getInstance().authInProgress);
        assertFalse(AppState.getInstance().appStatus);

        // the right app id is authenticated at once, although the stored status is the rejection
        auth.set(null);
        start();
        // A non-null id shows that events are accepted after the earlier rejection.
        assertNotNull(qv.createEvent("allowed", null, false));
    }

    @Test
    public void errorPageForAuthEndsInAnError() throws Exception {
        Bundle options = new Bundle();
        options.putString("bkApplicationID", "app-1");
        options.putString("bkApplicationOwnerID", "owner-1");
        // Pointing the api option at /files/ makes the first auth request fail with 404.
        options.putString("api", standIn.backend.getApiEndpoint().replace("/api/", "/files/"));
        QuadaVan.initialiseQuadaVan(app, options, authCallback);
        SdkState.await(10000, () -> auth.get() != null);
        assertEquals("Authentication failed: 404", auth.get());

        auth.set(null);
        // Now the auth reply is an HTML body instead of JSON, which must end in the
        // invalid-response error and not in success.
        standIn.data("files/auth", "<html>Service unavailable</html>");
        QuadaVan.initialiseQuadaVan(app, options, authCallback);
        SdkState.await(10000, () -> auth.get() != null);
        assertEquals("Invalid authentication response", auth.get());
        assertFalse(AppState.getInstance().authInProgress);
    }

    @Test
    public void eventsReachTheBackendWithTheirData() throws Exception {
        start();
        String custom = qv.createEvent("level_done", map("score", 5), true);
        String page = qv.createEvent("pageViewNative", map(QuadaVan.BK_CURRENT_PAGE, "home"), false);
        String web = qv.createEvent("pageViewWeb", map(QuadaVan.BK_CURRENT_PAGE, "shop"), true);
        String rated = qv.createEvent("rated", null, true);
        String location = qv.createLocationEvent(12.5, 77.25);
        // A pageViewWeb without BK_CURRENT_PAGE data and a name that starts with a digit are both
        // refused with null.
        assertNull(qv.createEvent("pageViewWeb", map("other", 1), false));
        assertNull(qv.createEvent("9 bad name", null, false));
        // Ids carry their kind as a suffix: "$c" for a custom event, "$p" for a page view.
        assertTrue(custom.endsWith("$c") && page.endsWith("$p"));
        // Closing with new data replaces the data given at creation, so the backend sees score 7,
        // not 5.
        qv.closeEvent(custom, map("score", 7));
        qv.closeEvent(web);
        // The int given on closing is sent as data.rating.
        qv.closeEvent(rated, 4);
        dispatch();

        assertEquals(7, sentEvent(custom).getJSONObject("data").getInt("score"));
        // Page-view data reaches the backend as pageTo, with subType 1 for a native page and 2 for
        // a web page.
        assertEquals("home", sentEvent(page).getJSONObject("data").getString("pageTo"));
        assertEquals(1, sentEvent(page).getInt("subType"));
        assertEquals(2, sentEvent(web).getInt("subType"));
        assertEquals(4, sentEvent(rated).getJSONObject("data").getInt("rating"));
        assertEquals("12.5,77.25", sentEvent(location).getString("location"));
        // Exactly five, because the two refused creations add nothing.
        assertEquals(5, standIn.backend.getEvents().size());
    }

    @Test
    public void userInfoIsStoredSentAndReadBack() throws Exception {
        start();
        Bundle info = new Bundle();
        info.putString("firstName", "Ravi");
        info.putInt("age", 25);
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        qv.setUserInfoBundle(info, uploaded::set);
        // A second way to give user info: JSON text through the Unity helper, with no callback.
        BkUnityUtil.getInstance().setUserInfo("{\"lastName\":\"Kumar\",\"team\":\"blue\"}", null);
        // read while the SDK's database worker stores and syncs the fields
        for (int i = 0; i < 20; i++) {
            // The stored value must be readable on every pass, even before the worker has
            // finished.
            assertEquals("Ravi", qv.getUserDetails(null).get("firstName"));
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fields from both the bundle and the Unity JSON must reach the backend before the checks
        // below.
        SdkState.await(10000, () -> standIn.backend.getUserInfo("").toString().contains("Kumar")
                && standIn.backend.getUserInfo("").toString().contains("Ravi"));
        assertTrue(uploaded.get());
        assertTrue(standIn.backend.getUserInfo("").toString().contains("\"k\":\"team\""));

        Map<String, Object> details = qv.getUserDetails(null);
        assertEquals("Ravi", details.get("firstName"));
        // A Bundle int comes back as an Integer, not as text.
        assertEquals(25, details.get("age"));
        assertEquals("Kumar", new JSONObject(BkUnityUtil.getInstance().getUserInfo()).getString("lastName"));
        assertFalse(qv.getUserId(app).isEmpty());
    }

    @Test
    public void locationIsSentAsUserInfo() throws Exception {
        start();
        // Both forms of setLocation, raw coordinates and an android Location, must arrive as user
        // info.
        qv.setLocation(12.97, 77.59);
        SdkState.await(10000, () -> standIn.backend.getUserInfo("").toString().contains("12.97"));
        Location location = new Location("gps");
        location.setLatitude(13.08);
        location.setLongitude(80.27);
        qv.setLocation(location);
        SdkState.await(10000, () -> standIn.backend.getUserInfo("").toString().contains("13.08"));
    }

    @Test
    public void pushDetailsIntervalAndReset() throws Exception {
        start();
        Map<String, Object> push = new HashMap<>();
        // The push payload is a nested map, not a flat value.
        push.put("pushPayload", map("token", "t-1"));
        push.put("tag", "registered");
        AtomicReference<Boolean> pushSent = new AtomicReference<>();
        qv.sendPushDetails(app, push, pushSent::set);
        SdkState.await(10000, () -> pushSent.get() != null);
        assertTrue(pushSent.get());
        assertEquals("registered", standIn.backend.getPushDetails().get(0).getString("tag"));

        String allowed = qv.createEvent("allowed", null, false);
        qv.setDispatchEventTime(1000);
        // Advancing the looper clock by 1000 ms fires the scheduled dispatch without real waiting
        // and without calling dispatchNow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        SdkState.await(10000, () -> sentEvent(allowed) != null);
        // the sent rows are deleted before the database goes, so no late delete opens it again
        SdkState.await(10000, () -> "0".equals(StandInRule.firstRow("SELECT count(*) FROM Analytics WHERE State = 1")[0]));

        assertEquals("1.5.8", qv.getSdkVersion());
        // Reset must remove the QuadaVan database file itself.
        qv.resetQuadaVanData(app);
        assertFalse(app.getDatabasePath("QuadaVan").exists());
    }

    @Test
    public void optOutReachesTheBackendAndHoldsAfterARestart() throws Exception {
        start();
        AtomicReference<Boolean> disabled = new AtomicReference<>();
        // true opts the user out; the wait needs both the callback and data_opt "1" stored at the
        // backend.
        qv.disableUser(true, app, disabled::set);
        SdkState.await(10000, () -> disabled.get() != null && "1".equals(storedField("data_opt")));
        // While the user is opted out, createEvent refuses new events with null.
        assertNull(qv.createEvent("blocked", null, false));

        // the opt-out holds after the app ends and starts again
        qv.terminate(app);
        // terminate followed by reset stands for a new process, so the opt-out below must come
        // from persisted state.
        SdkState.reset();
        auth.set(null);
        start();
        // dataOpt returns to 1 only some time after start, hence the wait.
        SdkState.await(10000, () -> AppState.getInstance().dataOpt == 1);
        assertNull(qv.createEvent("blocked", null, false));
        Bundle info = new Bundle();
        info.putString("firstName", "Ravi");
        AtomicReference<Boolean> uploaded = new AtomicReference<>();
        qv.setUserInfoBundle(info, uploaded::set);
        SdkState.await(10000, () -> uploaded.get() != null);
        // While the user is opted out, setUserInfoBundle reports false.
        assertFalse(uploaded.get());

        // false opts the user back in, and a null callback is accepted.
        qv.disableUser(false, app, null);
        SdkState.await(10000, () -> AppState.getInstance().dataOpt == 0 && "0".equals(storedField("data_opt")));
        String allowed = qv.createEvent("allowed", null, false);
        assertNotNull(allowed);
        dispatch();
        assertNotNull(sentEvent(allowed));
    }
}
