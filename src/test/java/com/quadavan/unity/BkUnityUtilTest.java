package com.quadavan.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.quadavan.QuadaVan;
import com.quadavan.SdkState;
import com.quadavan.backend.BackendStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BkUnityUtilTest {

    @Test
    public void unityStartsTheEngineAndSendsItsEvents() throws Exception {
        SdkState.reset();
        BackendStandIn backend = BackendStandIn.startFromConfig(new File("src/main/assets/UpshotConfig.json"));
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            BkUnityUtil unity = BkUnityUtil.getInstance();
            AtomicReference<String> auth = new AtomicReference<>();
            unity.startQuadaVanEngine(activity, new BkUnityUtil.BkUnityInitListener() {
                @Override
                public void onAuthenticationSuccess() {
                    auth.set("success");
                }

                @Override
                public void onAuthenticationError(String msg) {
                    auth.set(msg);
                }
            });
            // Waits up to 10 seconds for either callback. Success stores "success", and an error
            // stores its message.
            SdkState.await(10000, () -> auth.get() != null);
            assertEquals("success", auth.get());
            // Robolectric records a permission request as an activity started for result, with the
            // requested names in this extra.
            String[] asked = shadowOf(activity).getNextStartedActivityForResult().intent
                    .getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

            String custom = unity.createEvent("{\"coins\":3}", "coins_won", true);
            String page = unity.createPageViewEvent("lobby", "");
            unity.closeEvent(custom);
            unity.closeEvent(page);
            AtomicReference<Boolean> sent = new AtomicReference<>();
            unity.dispatchNow(activity, false, sent::set);
            SdkState.await(10000, () -> backend.getEvents().size() == 2);
            // The two events may arrive in either order, so the custom one is picked out by its
            // id.
            JSONObject first = backend.getEvents().get(0).getString("eventId").equals(custom)
                    ? backend.getEvents().get(0) : backend.getEvents().get(1);
            assertEquals(3, first.getJSONObject("data").getInt("coins"));

            AtomicReference<Boolean> pushSent = new AtomicReference<>();
            BkUnityUtil.sendPushDetails(activity, "{\"pushPayload\":{\"token\":\"t-1\"},\"tag\":\"registered\"}", pushSent::set);
            SdkState.await(10000, () -> pushSent.get() != null);
            assertEquals("registered", backend.getPushDetails().get(0).getString("tag"));

            unity.terminate(activity);
            // After terminate the SDK reports itself as not authenticated. Fine location is
            // expected among the denied permissions because the test never grants it.
            assertFalse(QuadaVan.getBKInstance().isBkAuthenticated());
            assertTrue(Arrays.asList(BkUnityUtil.getAllDeniedPermissions(activity))
                    .contains(Manifest.permission.ACCESS_FINE_LOCATION));
        } finally {
            backend.stop();
        }
    }
}
