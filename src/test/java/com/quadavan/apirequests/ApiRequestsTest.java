package com.quadavan.apirequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavan.AppState;
import com.quadavan.networking.StandInRule;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;


@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void userStateIsSentForTheQueuedAppUid() throws Exception {
        // The current uid differs from the queued one, so the null check for "current" shows that
        // the request used the queued uid.
        AppState.getInstance().appUid = "current";
        AppUidRequestQueue.enqueue("old-user", 0, context);
        // await polls until the backend has recorded a state for old-user.
        StandInRule.await(() -> standIn.backend.getUserState("old-user") != null);
        assertEquals(0, (int) standIn.backend.getUserState("old-user"));
        assertEquals(null, standIn.backend.getUserState("current"));
    }

    @Test
    public void syncsFoldedIntoOneRequestAllHearItsOutcome() throws Exception {
        // An array lets the callback lambdas record results, since they may only capture
        // effectively final locals.
        final boolean[] heard = new boolean[2];
        // The first payload belongs to uid "first" and its callback is ignored; the next two
        // belong to "second", with keys city and name.
        SyncQueue.enqueue("[{\"k\":\"city\",\"ft\":0,\"v\":\"Pune\",\"t\":100}]", "first", context,
                new ArrayList<ContentValues>(), (ok, values, error) -> { });
        SyncQueue.enqueue("[{\"k\":\"city\",\"ft\":0,\"v\":\"Delhi\",\"t\":100}]", "second", context,
                new ArrayList<ContentValues>(), (ok, values, error) -> heard[0] = ok);
        SyncQueue.enqueue("[{\"k\":\"name\",\"ft\":0,\"v\":\"Ravi\",\"t\":200}]", "second", context,
                new ArrayList<ContentValues>(), (ok, values, error) -> heard[1] = ok);
        // Once the first "second" callback reports success, the other must already have done so,
        // and the backend must hold both fields, city and name.
        StandInRule.await(() -> heard[0]);
        assertTrue(heard[1]);
        assertEquals(2, standIn.backend.getUserInfo("second").size());
    }

    @Test
    public void responsesMadeOfflineAreSentAfterwards() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The live network info is kept so it can be restored once the offline step is done.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, send cannot reach the backend and stores the response instead,
        // giving one pending row.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new ApiRequestSender(context).send(new JSONObject().put("activityId", "s1"));
        assertEquals(1, pendingResponses());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        new ApiRequestSender(context).sendPendingRequests();
        StandInRule.await(() -> standIn.backend.getResponses().size() == 1);
        assertEquals("s1", standIn.backend.getResponses().get(0).getString("activityId"));
        // The pending row disappears only after the send succeeds, so this waits for it as well.
        StandInRule.await(() -> pendingResponses() == 0);
    }

    private static int pendingResponses() {
        // The count comes back as the first column of the first row, in text form.
        return Integer.parseInt(StandInRule.firstRow("SELECT COUNT(*) FROM ActivityResponses")[0]);
    }
}
