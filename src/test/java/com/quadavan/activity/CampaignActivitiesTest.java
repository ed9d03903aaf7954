package com.quadavan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.SdkState;
import com.quadavan.StartedApp;
import com.quadavan.activity.ads.BKBannerPagerView;
import com.quadavan.activity.ads.BKInterstitialAdActivity;
import com.quadavan.activity.customactivity.BKCustomWebActivity;
import com.quadavan.activity.minigames.BKMiniGamesWebActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKBannerAdCallback;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Ads, custom web pages and mini games of the stand-in's campaigns (stubs/backend-data), shown
 * through QuadaVan.getActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class CampaignActivitiesTest {
    /**
     * PAGE and GAME must match the host and port where BackendStandIn serves the campaigns' web
     * files, as set by the config asset; every loaded-URL and opened-intent assertion compares
     * against them.
     */
    private static final String PAGE = "http://127.0.0.1:18765/files/web/page.html";
    private static final String GAME = "http://127.0.0.1:18765/files/web/game.html";

    /**
     * JUnit runs StartedApp.before before each test and after after it, so every test starts with
     * the launcher set up and the campaigns unpacked.
     */
    @Rule
    public StartedApp started = new StartedApp();
    /**
     * Field initialisers run in declaration order, so app and qv must stay below started; moved
     * above it, they would read a null field.
     */
    private final Application app = started.app;
    private final QuadaVan qv = started.qv;

    /**
     * Uses an empty tag and the rule's Recorder callback. nextScreen then waits up to 10 seconds
     * for the started intent, checks its class and builds the screen.
     */
    private <T extends Activity> T show(BKActivityTypes type, Class<T> screen) throws Exception {
        qv.getActivity(app, type, "", started.callback);
        return started.nextScreen(screen);
    }

    @Test
    public void bannerIsHandedBackPagesRecordsTheTapAndStops() throws Exception {
        // The error callback adds null so that the list still grows and the awaits on its size end
        // instead of timing out.
        List<View> banners = new ArrayList<>();
        BKBannerAdCallback bannerCallback = new BKBannerAdCallback() {
            public void getBannerView(View bannerView, String tag) {
                banners.add(bannerView);
            }

            public void onErrorOccurred(int errorCode) {
                banners.add(null);
            }
        };
        qv.getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", bannerCallback);
        SdkState.await(10000, () -> banners.size() == 1);
        BKBannerPagerView banner = (BKBannerPagerView) banners.get(0);
        // The banner is put in a host activity so it is attached to a window; the main looper is
        // then idled so it lays out its pages.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.setContentView(banner);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, banner.getAdapter().getCount());
        // After 5 seconds of main-looper time the pager has moved from page 0 to page 1 without
        // any touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, banner.getCurrentItem());

        // the same type and tag hand back the same view
        qv.getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", bannerCallback);
        // There is no await here, so the cached view must be handed to the callback before
        // getActivity returns.
        assertSame(banner, banners.get(1));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // findViewWithTag(0) finds the first page's view by its tag, whichever page the pager
        // shows after the extra 3 seconds.
        banner.findViewWithTag(0).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(PAGE, opened.getDataString());
        // events sorts the sub types, so this holds whatever order the SDK dispatched them in.
        assertEquals(List.of(4, 5, 6), started.events("ad-banner-1"));

        // Stopping the banner detaches it, and the cache for this tag is dropped. The next request
        // for "home" therefore builds a new view and delivers it asynchronously, hence the await
        // for a third entry.
        qv.stopAds(banner, BKActivityTypes.ACTIVITY_BANNER_AD);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(banner.getParent());
        qv.getActivity(app, BKActivityTypes.ACTIVITY_BANNER_AD, "home", bannerCallback);
        SdkState.await(10000, () -> banners.size() == 3);
        assertTrue(banners.get(2) != banner);
    }

    @Test
    public void interstitialIsShownClosedAndItsTapRecorded() throws Exception {
        BKInterstitialAdActivity ad = show(BKActivityTypes.ACTIVITY_FULLSCREEN_AD, BKInterstitialAdActivity.class);
        ad.findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        assertTrue(ad.isFinishing());
        // Closing marks the activity as skipped, status 2 in the Activities table.
        SdkState.await(5000, () -> started.actStatus("ad-full-1") == 2);
        assertEquals(List.of(4, 5, 7), started.events("ad-full-1"));

        // Rebuilding from the first screen's intent shows the same ad again without a new
        // getActivity call. The backend keeps the first run's events, so the sorted list holds
        // both runs: 4, 5, 7 plus 4, 5, 6 gives 4, 4, 5, 5, 6, 7.
        ad = Robolectric.buildActivity(BKInterstitialAdActivity.class, ad.getIntent()).setup().get();
        ad.findViewById(R.id.FULL_SCREEN_IMAGE_ID).performClick();
        assertTrue(ad.isFinishing());
        assertEquals(PAGE, shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(List.of(4, 4, 5, 5, 6, 7), started.events("ad-full-1"));
    }

    /**
     * Reports url to the screen's WebViewClient as the page starting, then returns the object
     * registered under "AndroidHandler". The other-origin case below shows that the bridge judges
     * calls by this page.
     */
    private static Object bridge(WebView webView, String url) {
        ShadowWebView page = shadowOf(webView);
        page.getWebViewClient().onPageStarted(webView, url, null);
        return page.getJavascriptInterface("AndroidHandler");
    }

    /**
     * Picks the no-argument overload when no argument is given and a single String parameter
     * otherwise. For example, call(b, "getPayload") looks up getPayload(), and call(b,
     * "performAction", json) looks up performAction(String). setAccessible lets it reach the
     * method whatever its access.
     */
    private static Object call(Object bridge, String method, String... args) throws Exception {
        Method m = bridge.getClass().getDeclaredMethod(method, args.length == 0 ? new Class[0] : new Class[]{String.class});
        m.setAccessible(true);
        return m.invoke(bridge, (Object[]) args);
    }

    @Test
    public void customWebPageLoadsAndItsActionsAreRecorded() throws Exception {
        BKCustomWebActivity screen = show(BKActivityTypes.ACTIVITY_WEB_COMPONENT, BKCustomWebActivity.class);
        WebView webView = screen.findViewById(R.id.ID_INNER_LAYOUT);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        // a page of another origin is not heard
        call(bridge(webView, "http://127.0.0.1:1/x.html"), "performAction", "{\"a\":\"respond\",\"v\":\"x\"}");
        assertTrue(!screen.isFinishing());

        Object bridge = bridge(webView, PAGE);
        // The action's value is itself JSON: an event named fanWallLike with data {"team":"home"}.
        // That data should reach the backend as part of an event.
        call(bridge, "performAction", "{\"a\":\"event\",\"v\":\"{\\\"n\\\":\\\"fanWallLike\\\",\\\"d\\\":{\\\"team\\\":\\\"home\\\"}}\"}");
        call(bridge, "performAction", "{\"a\":\"respond\",\"v\":\"liked\"}");
        assertTrue(screen.isFinishing());
        // A respond from the page's own origin counts as taken, status 1.
        SdkState.await(5000, () -> started.actStatus("web-1") == 1);
        assertEquals(List.of(4, 5, 6), started.events("web-1"));
        boolean liked = false;
        // Any event with fanWallLike in its text and "home" as data.team satisfies the check;
        // getString throws if such an event lacks team.
        for (JSONObject event : started.backend.getEvents()) {
            liked |= event.toString().contains("fanWallLike") && event.getJSONObject("data").getString("team").equals("home");
        }
        assertTrue(liked);

        // the page may also close itself
        screen = Robolectric.buildActivity(BKCustomWebActivity.class, screen.getIntent()).setup().get();
        webView = screen.findViewById(R.id.ID_INNER_LAYOUT);
        // A bksdk: URL with closed=true, routed through shouldOverrideUrlLoading, closes the page
        // the same way a click on its own close button would.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "bksdk://x?closed=true");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void miniGameGetsItsConfigAndItsResponseIsSent() throws Exception {
        BKMiniGamesWebActivity screen = show(BKActivityTypes.ACTIVITY_MINI_GAMES, BKMiniGamesWebActivity.class);
        WebView webView = screen.findViewById(R.id.ID_INNER_LAYOUT);
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
        // The mini game has no visible close button of its own.
        assertEquals(View.GONE, screen.findViewById(R.id.IAM_ID_CLOSE_BUTTON).getVisibility());
        // a link to a page of another site does not load in the game, one of its own site does
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on another port stays out of the game, so the last loaded URL is still GAME. A
        // link to PAGE, on the same host and port, is loaded.
        client.shouldOverrideUrlLoading(webView, "http://127.0.0.1:1/x.html");
        assertEquals(GAME, shadowOf(webView).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(webView, PAGE);
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        Object bridge = bridge(webView, GAME);
        // The payload handed to the game is the campaign's config, here with level 1.
        assertEquals(1, new JSONObject((String) call(bridge, "getPayload")).getInt("level"));
        call(bridge, "performAction", "{\"a\":\"ready\"}");
        call(bridge, "performAction", "{\"a\":\"response\",\"v\":\"{\\\"level\\\":1,\\\"score\\\":12}\"}");
        assertTrue(screen.isFinishing());
        // The game's response JSON reaches the backend as a response, separate from events, tagged
        // with its activityId.
        SdkState.await(10000, () -> started.backend.getResponses().size() == 1);
        assertEquals("game-1", started.backend.getResponses().get(0).getString("activityId"));
        assertTrue(started.backend.getResponses().get(0).toString().contains("\"score\":12"));
        SdkState.await(5000, () -> started.actStatus("game-1") == 1);
        // Only sub types 4 and 5 are recorded for the game, unlike the ad and web cases.
        assertEquals(List.of(4, 5), started.events("game-1"));
    }

    @Test
    public void miniGameHandsOnItsDeepLinkOnceWhenItCloses() throws Exception {
        qv.getActivity(app, BKActivityTypes.ACTIVITY_MINI_GAMES, "", started.callback);
        SdkState.await(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        // The controller is kept, rather than just the activity, so the test can walk the screen
        // through pause, stop, restart and resume.
        ActivityController<BKMiniGamesWebActivity> game = Robolectric.buildActivity(BKMiniGamesWebActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Object bridge = bridge(game.get().findViewById(R.id.ID_INNER_LAYOUT), GAME);
        call(bridge, "performAction", "{\"a\":\"deeplink\",\"v\":\"cricketclash://nets\"}");
        // the player leaves the app and comes back, twice, mid-game
        game.pause().stop().restart().resume().pause().stop().restart().resume();
        // Leaving and returning mid-game must not deliver the held deep link.
        assertEquals(List.of(), started.callback.calls);
        call(bridge, "performAction", "{\"a\":\"skip\",\"v\":\"done\"}");
        // Only closing the game, after the skip action, hands on the deep link; the callback
        // receives it exactly once, as a single action entry.
        game.pause().stop();
        assertEquals(List.of("action ACTIVITY_MINI_GAMES {deepLink=cricketclash://nets}"), started.callback.calls);
    }

    @Test
    public void webScreensStartedWithoutTheirPageCanGoToTheBackground() {
        Bundle bundle = new Bundle();
        // The fully qualified name picks the SDK's ActivityController, not Robolectric's imported
        // one. A new one carries no page, and the test passes if setup, pause and stop throw
        // nothing.
        bundle.putSerializable("activity", new com.quadavan.activitymanager.ActivityController());
        Intent empty = new Intent().putExtra("bundle", bundle);
        Robolectric.buildActivity(BKCustomWebActivity.class, empty).setup().pause().stop();
        Robolectric.buildActivity(BKMiniGamesWebActivity.class, empty).setup().pause().stop();
    }
}
