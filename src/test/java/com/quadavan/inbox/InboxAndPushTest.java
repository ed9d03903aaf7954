package com.quadavan.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.quadavan.InboxFetchCallback;
import com.quadavan.R;
import com.quadavan.SdkState;
import com.quadavan.StartedApp;
import com.quadavan.activity.customactivity.BKCustomWebActivity;
import com.quadavan.apirequests.ApiEndpoints;
import com.quadavan.backend.BackendStandIn;
import com.quadavan.inbox.pojos.InboxMessage;
import com.quadavan.inbox.views.BKInboxView;
import com.quadavan.unity.BkUnityUtil;
import com.quavevia.cricketclash.Upshot.push.BKFirebaseMessagingService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * The inbox screen over the stand-in's campaigns, rich pushes as the app's messaging service gets
 * them, and a push tap through the app's push action receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxAndPushTest {
    @Rule
    public StartedApp started = new StartedApp();
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    /**
     * Field initializers run in declaration order, so this one reads started.app only after the
     * started rule object exists. It does so when the test instance is built, before any rule's
     * setup has run.
     */
    private final NotificationManager notifications = (NotificationManager) started.app.getSystemService(Context.NOTIFICATION_SERVICE);

    /**
     * Shows the inbox from the launcher activity, waits for the BKInboxActivity to start, then
     * waits up to 10 seconds for loading to end before returning the list view.
     */
    private BKInboxView openInbox() throws Exception {
        started.qv.showInbox(started.launcher.get(), started.callback);
        BKInboxActivity inbox = started.nextScreen(BKInboxActivity.class);
        // The container is found through the divider view's parent, because the list is added
        // beside the divider rather than by its own id.
        ViewGroup container = (ViewGroup) inbox.findViewById(R.id.INBOX_DIVIDER_ID).getParent();
        // Both conditions must hold: the latest dialog (the loading one) is closed, and the
        // container's last child is the list. Checking only one could return before the list is
        // filled.
        SdkState.await(10000, () -> !ShadowDialog.getLatestDialog().isShowing()
                && container.getChildAt(container.getChildCount() - 1) instanceof BKInboxView);
        // The list is read at index 2, while the wait only checked the last child, so the loaded
        // container is expected to hold exactly three children.
        return (BKInboxView) container.getChildAt(2);
    }

    /**
     * Collects only group 0's message titles. The inbox tests expect a single "Today" group, so
     * that group is the whole list; a group with no children gives an empty list.
     */
    private static List<String> titles(BKInboxView list) {
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(0); i++) {
            titles.add(((InboxMessage) adapter.getChild(0, i)).getTitle());
        }
        return titles;
    }

    @Test
    public void inboxListsTodaysMessagesAndOpensOne() throws Exception {
        BKInboxView list = openInbox();
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals("Today", ((TextView) adapter.getGroupView(0, true, null, list)).getText().toString());
        // containsAll lets the inbox hold extra messages beyond these four without failing.
        assertTrue(titles(list).containsAll(List.of("Fan wall", "Catch practice", "Season pass", "Double coins weekend")));

        // Runs main-looper tasks due within 100 ms so the list has laid out its row views before
        // they are scanned below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (int i = 0; i < list.getChildCount(); i++) {
            // Clicks every visible row that is a TextView reading "Fan wall". Rows of other view
            // types are skipped.
            if (list.getChildAt(i) instanceof TextView && "Fan wall".equals(((TextView) list.getChildAt(i)).getText().toString())) {
                list.getChildAt(i).performClick();
            }
        }
        // The row click opens a popup window whose content is a ListView of actions for that
        // message.
        ListView items = (ListView) shadowOf(started.app).getLatestPopupWindow().getContentView();
        // getView with a null convertView builds the first action row fresh, so the test does not
        // depend on the popup's layout pass.
        View item = items.getAdapter().getView(0, null, items);
        assertEquals("Fan wall", ((TextView) item).getText().toString());
        item.performClick();
        // Choosing the action finishes the inbox activity, and the next screen started must be the
        // custom web activity.
        assertTrue(((BKInboxActivity) list.getContext()).isFinishing());
        started.nextScreen(BKCustomWebActivity.class);
    }

    @Test
    public void inboxEndsLoadingWithTheStoredMessagesOnAServerErrorOrOffline() throws Exception {
        started.backend.stop();
        assertTrue(titles(openInbox()).contains("Fan wall"));
        ConnectivityManager connectivity = (ConnectivityManager) started.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the connectivity manager report the device as offline for
        // the second open.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertTrue(titles(openInbox()).contains("Fan wall"));
    }

    @Test
    public void inboxLoadedTwiceByOneManagerHasOneTodaySection() throws Exception {
        List<List<String>> loads = new ArrayList<>();
        InboxListener listener = new InboxListener() {
            @Override
            public void onInboxLoaded(boolean noData, ArrayList<InboxMessage> messages, ArrayList<String> groupTitles,
                                      HashMap<String, ArrayList<InboxMessage>> childrenByGroup) {
                // The titles are copied when the callback fires, so each recorded entry stays that
                // load's titles even if the manager refills the same list later.
                loads.add(new ArrayList<>(groupTitles));
            }

            @Override
            public void onError(String message) {
            }
        };
        InboxManager manager = InboxManager.create(started.app);
        for (int load = 1; load <= 2; load++) {
            manager.loadInbox(started.app, listener, true, new InboxFetchCallback(started.app));
            // The loop counter is copied into an effectively final local for the lambda. Waiting
            // here keeps the second load from starting before the first has called back.
            int loaded = load;
            SdkState.await(10000, () -> loads.size() == loaded);
        }
        // After two loads through one manager there must be a single group; a repeated "Today"
        // section would make the size 2.
        assertEquals(1, loads.get(1).size());
    }

    /** Points the SDK's api calls at a port that answers with the stand-in's replies, the inbox changed. */
    private HttpServer inboxProxy(Consumer<JSONObject> change) throws Exception {
        String api = ApiEndpoints.apiEndpoint;
        // Port 0 lets the system pick a free loopback port, and a backlog of 0 uses the system
        // default.
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        proxy.createContext("/", exchange -> {
            // The request URI minus its leading slash, query included, is appended to the captured
            // endpoint. For example, "/inbox?a=1" is fetched from api + "inbox?a=1". Every reply
            // must parse as a JSON object.
            try (InputStream in = new URL(api + exchange.getRequestURI().toString().substring(1)).openStream()) {
                JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                // Only replies for the path "/inbox" pass through change. Other replies are sent
                // back re-serialized but unchanged.
                if (exchange.getRequestURI().getPath().equals("/inbox")) {
                    change.accept(reply);
                }
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                // The content length is the byte count of the UTF-8 encoding, which can differ
                // from the string length, and the status is always 200.
                exchange.sendResponseHeaders(200, bytes.length);
                exchange.getResponseBody().write(bytes);
            } catch (JSONException e) {
                // HttpHandler.handle may only throw IOException, so JSON parse failures are
                // wrapped; the finally block still closes the exchange.
                throw new IOException(e);
            } finally {
                exchange.close();
            }
        });
        proxy.start();
        // From here on, every SDK api call goes through the proxy. Callers stop the proxy in a
        // finally block.
        ApiEndpoints.apiEndpoint = "http://127.0.0.1:" + proxy.getAddress().getPort() + "/";
        return proxy;
    }

    @Test
    public void inboxListsAReplyWithoutRewards() throws Exception {
        // The inbox reply loses its "rewards" key, and the messages must still be listed.
        HttpServer proxy = inboxProxy(inbox -> inbox.remove("rewards"));
        try {
            assertTrue(titles(openInbox()).contains("Fan wall"));
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void inboxListsTheOtherMessagesAloneWhenOneCannotBeRead() throws Exception {
        // A notification entry holding nothing but msgId "broken" is appended to the reply. The
        // other messages must still be listed.
        HttpServer proxy = inboxProxy(inbox -> inbox.optJSONArray("notifications").put(new JSONObject(Map.of("msgId", "broken"))));
        try {
            assertTrue(titles(openInbox()).contains("Fan wall"));
        } finally {
            proxy.stop(0);
        }
    }

    private RemoteMessage push(String zip) throws Exception {
        return push(zip, "http://127.0.0.1:18765/files/" + zip + ".zip");
    }

    /**
     * With a null zip the "bk" payload carries only msgId, which makes a plain text push.
     * Otherwise activityName is the zip name and pushZipUrl the URL to download. "alert" is the
     * shown text, and "appData" is the data later handed to the game.
     */
    private RemoteMessage push(String zip, String url) throws Exception {
        JSONObject bk = new JSONObject().put("msgId", "web-page");
        if (zip != null) {
            bk.put("activityName", zip).put("pushZipUrl", url);
        }
        Map<String, String> data = new HashMap<>();
        data.put("bk", bk.toString());
        data.put("alert", "Match starts soon");
        data.put("appData", "{\"screen\":\"lobby\"}");
        return new RemoteMessage(data);
    }

    /** Hands the message to the app's messaging service and returns what it posted (ids grow). */
    private Notification receive(BKFirebaseMessagingService service, RemoteMessage message) throws Exception {
        // The count before the call lets the wait below mean exactly one new notification from
        // this message.
        int before = shadowOf(notifications).size();
        service.onMessageReceived(message);
        SdkState.await(10000, () -> shadowOf(notifications).size() == before + 1);
        // Of all active notifications, the one with the largest id is taken as the one just
        // posted.
        StatusBarNotification latest = Collections.max(Arrays.asList(notifications.getActiveNotifications()),
                Comparator.comparingInt(StatusBarNotification::getId));
        // Each push handled here must be posted on the "notifications" channel.
        assertEquals("notifications", latest.getNotification().getChannelId());
        return latest.getNotification();
    }

    /**
     * Checks that a message without "bk" posts nothing, then checks each layout's content. The
     * asserted widths 8, 16, 32 and 4 are the pixel widths of the bitmaps the posted notification
     * carries for each zip.
     */
    @Test
    public void pushIsShownInEachLayoutOfItsZip() throws Exception {
        BKFirebaseMessagingService service = Robolectric.setupService(BKFirebaseMessagingService.class);
        // The map has no "bk" entry, so the service must post nothing for it.
        service.onMessageReceived(new RemoteMessage(Map.of("alert", "not ours")));
        assertEquals(0, shadowOf(notifications).size());

        // A push without a zip shows its alert in the big-text style.
        Notification plain = receive(service, push(null));
        assertEquals("Match starts soon", plain.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(8, ((BitmapDrawable) receive(service, push("push-icon")).getLargeIcon().loadDrawable(started.app)).getBitmap().getWidth());

        // RemoteViews.apply inflates the expanded layout into a real view tree, so its buttons and
        // image can be inspected.
        View big = receive(service, push("push-bigimage")).bigContentView.apply(started.app, new FrameLayout(started.app));
        assertEquals("Play", ((TextView) big.findViewById(R.id.button1_text)).getText().toString());
        assertEquals(View.VISIBLE, big.findViewById(R.id.button2_layout).getVisibility());
        assertEquals(16, ((BitmapDrawable) ((ImageView) big.findViewById(R.id.push_image)).getDrawable()).getBitmap().getWidth());

        // The banner and animated layouts are checked through the collapsed contentView rather
        // than the expanded one.
        View banner = receive(service, push("push-banner")).contentView.apply(started.app, new FrameLayout(started.app));
        assertEquals(32, ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.push_image)).getDrawable()).getBitmap().getWidth());

        View frame = receive(service, push("push-animated")).contentView.apply(started.app, new FrameLayout(started.app));
        assertEquals(4, ((BitmapDrawable) ((ImageView) frame.findViewById(R.id.push_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void twoPushesArrivingTogetherShowEachTheirOwnLayout() throws Exception {
        BKFirebaseMessagingService service = Robolectric.setupService(BKFirebaseMessagingService.class);
        // Both messages are handed over back to back without waiting, so their handling can
        // overlap.
        service.onMessageReceived(push("push-bigimage"));
        service.onMessageReceived(push("push-banner"));
        SdkState.await(10000, () -> shadowOf(notifications).size() == 2);
        // Counts posts that carry an expanded view. Only the bigimage push should have one; a
        // count of 0 or 2 means one layout was taken from the other push.
        int big = 0;
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            big += posted.getNotification().bigContentView != null ? 1 : 0;
        }
        assertEquals(1, big);
    }

    @Test
    public void pushIsShownAfterAnEarlierDownloadOfItsZipBrokeOff() throws Exception {
        byte[] zip;
        try (InputStream in = new URL("http://127.0.0.1:18765/files/push-banner.zip").openStream()) {
            zip = in.readAllBytes();
        }
        // Keeps only the first half of the bytes; for example, 1000 bytes give a 500-byte cut.zip
        // under the temporary files folder.
        Files.write(new File(temp.newFolder("files"), "cut.zip").toPath(), Arrays.copyOf(zip, zip.length / 2));
        BackendStandIn cut = new BackendStandIn("app", "owner", temp.getRoot());
        BKFirebaseMessagingService service = Robolectric.setupService(BKFirebaseMessagingService.class);
        service.onMessageReceived(push("push-banner", cut.start(0) + "files/cut.zip"));
        // Joins any live thread named "push-banner", the zip's name, so the broken download has
        // ended before its server stops and the second push arrives.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("push-banner")) {
                thread.join();
            }
        }
        cut.stop();
        // The same activityName now points at the full zip, and the banner must show the 32-pixel
        // image as in the layout test.
        View banner = receive(service, push("push-banner")).contentView.apply(started.app, new FrameLayout(started.app));
        assertEquals(32, ((BitmapDrawable) ((ImageView) banner.findViewById(R.id.push_image)).getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void pushTapOpensTheGameTellsUnityAndShowsThePushedActivity() throws Exception {
        List<String> unity = new ArrayList<>();
        // The listener records the type and data joined by a space.
        BkUnityUtil.registerBkPushListener((type, data) -> unity.add(type + " " + data));
        Notification notification = receive(Robolectric.setupService(BKFirebaseMessagingService.class), push("push-bigimage"));
        // Clicking the image in the inflated expanded view sends its click action. Idling the main
        // looper lets the app's push action receiver run.
        notification.bigContentView.apply(started.app, new FrameLayout(started.app)).findViewById(R.id.push_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The tapped notification must have been removed.
        assertEquals(0, shadowOf(notifications).size());
        // The game and the pushed activity may be started in either order.
        List<Intent> opened = new ArrayList<>();
        // Drains started activities one at a time until two have been seen, or times out after 10
        // seconds.
        SdkState.await(10000, () -> {
            Intent next = shadowOf(started.app).getNextStartedActivity();
            if (next != null) {
                opened.add(next);
            }
            return opened.size() == 2;
        });
        // If the first intent is not the game, the game is taken as the second one, and the other
        // intent is the pushed activity.
        int gameIndex = UnityPlayerActivity.class.getName().equals(opened.get(0).getComponent().getClassName()) ? 0 : 1;
        Intent game = opened.get(gameIndex);
        Intent pushed = opened.get(1 - gameIndex);
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("{\"screen\":\"lobby\"}", game.getStringExtra("BK_DATA"));
        // The Unity listener gets exactly one call, with an empty type, so the recorded entry
        // starts with the space.
        assertEquals(List.of(" {\"screen\":\"lobby\"}"), unity);
        assertEquals(BKCustomWebActivity.class.getName(), pushed.getComponent().getClassName());
        // The pushed intent must be enough to create and set up the web activity.
        assertNotNull(Robolectric.buildActivity(BKCustomWebActivity.class, pushed).setup().get());
    }
}
