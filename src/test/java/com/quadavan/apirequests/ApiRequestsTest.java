package com.quadavan.apirequests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.analytics.AnalyticsManager;
import com.quadavan.networking.StandInRule;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    @Rule
    public StandInRule standIn = new StandInRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void eventsBatchIsStored() throws Exception {
        AnalyticsManager analytics = AnalyticsManager.getInstance(context);
        analytics.startSession();
        HashMap<String, Object> data = new HashMap<>();
        data.put("level", 2);
        analytics.createEvent("level_up", BKProperties.BKEventType.BK_EVENT_CUSTOM, 0, data, false);
        analytics.endSession();

        StandInRule.await(() -> standIn.backend.getEvents().size() == 1);
        JSONObject event = standIn.backend.getEvents().get(0);
        assertEquals("level_up", event.getString("name"));
        assertTrue(event.getString("data").contains("\"level\":2"));
    }

    @Test
    public void userInfoSyncIsStoredAndFetchedBack() throws Exception {
        final boolean[] synced = new boolean[1];
        SyncQueue.enqueue("[{\"k\":\"email\",\"ft\":0,\"v\":\"a@b.c\",\"t\":5}]", "u1", context,
                new ArrayList<ContentValues>(), (success, values, message) -> synced[0] = success);
        StandInRule.await(() -> synced[0]);
        assertEquals("a@b.c", standIn.backend.getUserInfo("u1").get(0).getString("v"));

        AppState.getInstance().appUid = "u1";
        StandInRule.Result result = StandInRule.execute(new ApiRequestBuilder(context).buildUserInfoRequest());
        JSONArray data = new JSONObject((String) result.response).getJSONArray("data");
        assertEquals("email", data.getJSONObject(0).getString("k"));
    }

    @Test
    public void userStateIsSentForTheQueuedAppUid() throws Exception {
        AppState.getInstance().appUid = "current";
        AppUidRequestQueue.enqueue("old-user", 0, context);
        StandInRule.await(() -> standIn.backend.getUserState("old-user") != null);
        assertEquals(0, (int) standIn.backend.getUserState("old-user"));
        assertEquals(null, standIn.backend.getUserState("current"));
    }

    @Test
    public void responsesMadeOfflineAreSentAfterwards() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        new ApiRequestSender(context).send(new JSONObject().put("activityId", "s1"));
        assertEquals(1, pendingResponses());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        new ApiRequestSender(context).sendPendingRequests();
        StandInRule.await(() -> standIn.backend.getResponses().size() == 1);
        assertEquals("s1", standIn.backend.getResponses().get(0).getString("activityId"));
        StandInRule.await(() -> pendingResponses() == 0);
    }

    private static int pendingResponses() {
        return Integer.parseInt(StandInRule.firstRow("SELECT COUNT(*) FROM ActivityResponses")[0]);
    }
}
