/*
 * reset uses reflection to null the database and analytics singletons, stop and empty both request
 * queues, and copy each instance field of a newly built AppState onto the live one. It also
 * detaches QuadaVan's context, presenter and auth handler. initialise builds the options bundle
 * the SDK reads, and await polls a condition while running main-thread work.
 */
package com.quadavan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.quadavan.analytics.AnalyticsManager;
import com.quadavan.apirequests.AppUidRequestQueue;
import com.quadavan.apirequests.SyncQueue;
import com.quadavan.backend.BackendStandIn;
import com.quadavan.callback.BKAuthCallback;
import com.quadavan.database.DatabaseProvider;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric makes a new Application for each test but keeps the SDK's singletons and queues:
 * this puts them back to how a fresh process has them.
 */
public final class SdkState {

    public static void reset() throws Exception {
        setStatic(DatabaseProvider.class, "instance", null);
        setStatic(AnalyticsManager.class, "instance", null);
        // Both queues keep static running and pending fields; emptying pending drops requests left
        // by an earlier test.
        for (Class<?> queue : new Class<?>[]{SyncQueue.class, AppUidRequestQueue.class}) {
            setStatic(queue, "running", false);
            Field pending = queue.getDeclaredField("pending");
            pending.setAccessible(true);
            ((Collection<?>) pending.get(null)).clear();
        }
        Constructor<AppState> constructor = AppState.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        // A new AppState from its private constructor supplies the default value of each field.
        AppState fresh = constructor.newInstance();
        for (Field field : AppState.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            field.setAccessible(true);
            // Final fields cannot be set, so each is cast to a collection and emptied in place; a
            // final field of any other type would throw ClassCastException.
            if (Modifier.isFinal(field.getModifiers())) {
                ((Collection<?>) field.get(AppState.getInstance())).clear();
            } else {
                // Copying field by field keeps the object that AppState.getInstance returns, so
                // any code holding it sees the reset.
                field.set(AppState.getInstance(), field.get(fresh));
            }
        }
        for (Field field : new Field[]{QuadaVanBase.class.getDeclaredField("context"),
                QuadaVanBase.class.getDeclaredField("activityPresenter"), QuadaVan.class.getDeclaredField("authHandler")}) {
            field.setAccessible(true);
            field.set(QuadaVan.getBKInstance(), null);
        }
    }

    /**
     * Runs the main looper until the condition holds, while background threads work.
     */
    public static void await(long timeoutMillis, BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            // Checked before each sleep, so a timeout fails with "timed out"; a condition that
            // already holds returns without idling the looper.
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            // Idling runs main-thread work the SDK has posted, such as callbacks, which
            // Robolectric's paused looper would otherwise hold back.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Initialises the SDK against the stand-in, as an app passing its options would.
     */
    public static void initialise(BackendStandIn backend, String appId, BKAuthCallback callback) {
        Bundle options = new Bundle();
        options.putString("bkApplicationID", appId);
        options.putString("bkApplicationOwnerID", "owner-1");
        options.putString("api", backend.getApiEndpoint());
        options.putString("events", backend.getEventsEndpoint());
        QuadaVan.initialiseQuadaVan(RuntimeEnvironment.getApplication(), options, callback);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
