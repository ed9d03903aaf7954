/*
 * Shows a mini game web page full screen in a WebView with a close button, and turns messages from
 * the page into skip, response, reward and deep link handling. onCreate reads the
 * ActivityController from the intent and builds the layout, then loadContent wires the WebView
 * clients and the AndroidHandler JavaScript bridge, loads the configured URL and starts a 5 second
 * timer for the close button. The page talks back through JavascriptBridge.performAction or
 * through bksdk links caught in GameWebViewClient. The bridge alone sets gameReady, pendingReward
 * and deepLinkParams, which the close button, the timer and onStop read; onStop hands a stored
 * reward or deep link on once the activity is finishing.
 */
package com.quadavan.activity.minigames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.UrlQuerySanitizer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKBaseActivity;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.customactivity.CustomActionEvents;
import com.quadavan.activity.customactivity.SkipType;
import com.quadavan.activity.minigames.pojo.MiniGameConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ActivityRequestBuilder;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.inbox.InboxManager;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BKMiniGamesWebActivity extends BKBaseActivity {

    private WebView webView;
    private MiniGameConfig gameConfig;
    private ImageButton closeButton;
    /**
     * Set by the page's "ready" action on the bridge's thread and read on the main thread, hence
     * volatile; it decides the skip type and whether the delayed close button appears.
     */
    private volatile boolean gameReady;
    /**
     * Value of the page's last non-empty "reward" action; onStop opens it in the inbox when the
     * activity is finishing.
     */
    private String pendingReward = null;
    /**
     * Set by a "deeplink" action with the single key "deepLink"; onStop passes it to the app's
     * activity callback unless a reward is pending.
     */
    private HashMap<String, Object> deepLinkParams;


    /**
     * Posted by scheduleCloseButton with a 5000 ms delay; it reveals the close button only if the
     * page has not yet sent "ready", even when the config hid the button.
     */
    private final Runnable showCloseButtonTask = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (!gameReady) {
                        //Show the close button after 5 seconds
                        closeButton.setVisibility(View.VISIBLE);
                    }

                }
            });
        }
    };

    /**
     * Returns 80% of the display width or height in pixels, truncated: a 1080 x 1920 display gives
     * 864 for width and 1536 for height. Without a WindowManager the metrics stay zero and the
     * result is 0.
     */
    public static int getScaledDisplaySize(boolean isWidth, Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        double scale = 0.8;
        int size = isWidth ? metrics.widthPixels : metrics.heightPixels;
        return (int) (size * scale);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Bundle bundle = intent.getBundleExtra("bundle");
        // The activity data arrives as a Serializable under "activity" inside the "bundle" extra.
        activityModel = (ActivityController) bundle.getSerializable("activity");

        // Without a controller or a mini game config, no content view is set and nothing loads.
        if (activityModel == null || activityModel.getMiniGameConfig() == null) {
            BKUtilLogger.showDebugLog("bk_test", "activityModel or bkCustomActionModel is null, it should not happen");
            return;
        }

        gameConfig = activityModel.getMiniGameConfig();
        // Must run before buildContentLayout, because createWebContainer sizes the web container
        // from the full screen flag.
        forceFullScreen(this);

        setContentView(buildContentLayout());
        loadContent();

    }

    /**
     * The web container is added before the close button so the button draws on top of it, pinned
     * to the top right corner.
     */
    private RelativeLayout buildContentLayout() {
        RelativeLayout layout = new RelativeLayout(this);

        ViewGroup.LayoutParams contentLayout = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(contentLayout);

        // add view to layout
        layout.addView(createWebContainer());

        // add close button
        layout.addView(createCloseButton());

        return layout;
    }

    private void forceFullScreen(Context context) {
        gameConfig.setFullScreen(true);
    }

    protected View createWebContainer() {

        // Full screen makes the container fill the parent; otherwise it takes 80% of each display
        // dimension, centred.
        LinearLayout frameLayout = new LinearLayout(AppState.getContext());
        RelativeLayout.LayoutParams flParams;
        if (gameConfig.isFullScreen()) {
            flParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            flParams = new RelativeLayout.LayoutParams(
                    getScaledDisplaySize(true, this),
                    getScaledDisplaySize(false, this));
        }

        flParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(flParams);
        if (!gameConfig.isFullScreen()) {
            // corner style 1 uses the rounded background
            if (gameConfig.getCornerStyle() == 1) {
                frameLayout.setBackgroundResource(R.drawable.round_corner_white_bg);
            } else {
                frameLayout.setBackgroundColor(Color.WHITE);
            }
        } else {
            frameLayout.setBackgroundColor(Color.WHITE);
        }

        // Kept in a field because loadContent, onPause and the client classes use it after the
        // layout is built.
        webView = new WebView(this);
        LinearLayout.LayoutParams wvParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setContentDescription("webLayout -> WebView");
        webView.setId(R.id.ID_INNER_LAYOUT);
        webView.setLayoutParams(wvParams);
        webView.setBackgroundColor(Color.WHITE);
        frameLayout.addView(webView);
        return frameLayout;
    }

    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(this);
        //set id to the close button
        closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
        //set default image for close button
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // UI preferences, when present, may restyle the button as the web component's skip button;
        // otherwise the default image stays.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(
                    closeButton,
                    BKActivityTypes.ACTIVITY_WEB_COMPONENT,
                    BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        //set the parent rules as parent right
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );


        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(closeButtonParams);
        //set on click listeners
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing a ready game counts as a forced skip and closing an unready one as a
                // manual skip; the skip event goes out before finish.
                HashMap<String, Object> customActionEvents = CustomActionEvents.createActionMap(activityModel);
                if (gameReady) {
                    customActionEvents.put("skipType", SkipType.FORCE.getValue());
                } else {
                    customActionEvents.put("skipType", SkipType.MANUAL.getValue());
                }
                CustomActionEvents.sendSkipEvent(BKMiniGamesWebActivity.this, customActionEvents);
                finish();
                //close the activity
            }
        });

        // The button starts hidden when the config says so, but showCloseButtonTask can still
        // reveal it after 5 seconds if the game never reports ready.
        if (!gameConfig.isShowCloseButton()) {
            closeButton.setVisibility(View.GONE);
        }

        return closeButton;
    }

    private void loadContent() {
        webView.setWebChromeClient(new GameChromeClient());
        webView.setWebViewClient(new GameWebViewClient());
        // Pages reach JavascriptBridge as window.AndroidHandler; JavaScript must be enabled for
        // both the bridge and the game to run.
        webView.addJavascriptInterface(new JavascriptBridge(), "AndroidHandler");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadData("", "text/html", "UTF-8");
        webView.loadUrl(gameConfig.getUrl());
        // Starts the close button timer and sends the requested and taken events right after
        // loading begins.
        scheduleCloseButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            // Halts any page load in progress when the activity leaves the foreground.
            webView.stopLoading();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.getInstance().presentingActivities.clear();
    }

    private void scheduleCloseButton() {
        // The Handler binds to the looper of the calling thread, here the main thread since this
        // runs from onCreate; the task still posts its work through runOnUiThread.
        new Handler().postDelayed(showCloseButtonTask, 5000);
        CustomActionEvents.sendRequestedEvent(CustomActionEvents.createActionMap(activityModel));
        CustomActionEvents.sendTakenEvent(CustomActionEvents.createActionMap(activityModel));
    }

    private class GameChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            BKUtilLogger.showDebugLog("bk_test", "WebView onProgressChanged: " + newProgress);
        }
    }

    private class GameWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url.startsWith("bksdk")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                sanitizer.parseUrl(url);
                BKUtilLogger.showDebugLog("bk_test", "url:" + sanitizer);
                if ("true".equals(sanitizer.getValue("closed"))) {
                    finish();
                }
            } else if (NetworkUtils.isSameOrigin(url, gameConfig.getUrl())) {
                // only pages of the game's own origin load here, where the bridge can reach them
                view.loadUrl(url);
            }
            // Returning true for every URL stops the WebView's own navigation, so links to other
            // origins do nothing.
            return true;
        }
    }

    /**
     * Back is ignored, so the game ends only through the close button, a bksdk closed link, or a
     * response or skip action from the page.
     */
    @Override
    public void onBackPressed() {
        // back button is disabled
    }

    @Override
    protected void onStop() {
        super.onStop();
        // the reward or deep link is handed on once, when the game closes
        if (pendingReward != null && isFinishing()) {
            // A pending reward wins over a deep link, and the isFinishing checks keep both from
            // firing when the activity only goes to the background. For reward "r1" and campaign
            // "c1", the inbox opens the activity keyed by ActivityKeys.buildKey("r1", "c1").
            InboxManager inboxManager = InboxManager.create(this);
            inboxManager.openActivityById(ActivityKeys.buildKey(pendingReward, activityModel.getCampaignId()));
        } else if (deepLinkParams != null && isFinishing() && AppState.getInstance().activityCallback != null) {
            // The deep link map goes to the app callback, tagged with the mini games activity
            // type.
            AppState.getInstance().activityCallback.quadaVanActivityPerformedActionWithParams(
                    BKActivityTypes.parse(BKActivityTypes.ACTIVITY_MINI_GAMES.getValue()),
                    deepLinkParams
            );
        }
    }

    private class JavascriptBridge {
        String platformName = "Android";

        @JavascriptInterface
        public String getPayload() {
            // Hands the page the config's payload string, which is empty when the data had none.
            return gameConfig.getPayload();
        }

        @JavascriptInterface
        public void performAction(String payload) {
            System.out.println("String from js json: " + payload);
            // Expects JSON like {"a": action, "v": value}; an empty payload is dropped before any
            // event is sent.
            if (TextUtils.isEmpty(payload)) {
                return;
            }
            // Sent for every non-empty payload, even one that later fails to parse or names no
            // action.
            CustomActionEvents.sendStoredTakenEvent();

            try {
                JSONObject jsonObject = new JSONObject(payload);
                String action = null;
                String actionValue = null;
                if (jsonObject.has("a")) {
                    action = jsonObject.getString("a");
                }
                if (jsonObject.has("v")) {
                    actionValue = jsonObject.getString("v");
                }
                // Without "a" handling stops here; unknown actions fall through every branch below
                // and do nothing.
                if (action == null) {
                    return;
                }
                if (action.equals("ready")) {
                    // "ready" only sets the flag, which turns a later close button skip into a
                    // forced one and keeps the delayed button hidden.
                    gameReady = true;
                    return;
                }
                // Built for every action past "ready", but only the skip branch sends it.
                HashMap<String, Object> customActionEvents = CustomActionEvents.createActionMap(activityModel);
                if (action.equals("response")) {
                    try {
                        // "v" must itself be a JSON object string; it becomes the upload request
                        // and the activity is recorded. If it fails to parse as JSON, the error is
                        // logged and nothing is sent, yet the activity still finishes.
                        JSONObject responseData = new JSONObject(actionValue);
                        ActivityRequestBuilder activityRequestBuilder = new ActivityRequestBuilder();
                        JSONObject addActivityRequest = activityRequestBuilder.build(activityModel, responseData);
                        ApiRequestSender uploadService = new ApiRequestSender(BKMiniGamesWebActivity.this);
                        uploadService.send(addActivityRequest);
                        ActivityRecorder activityRecorder = new ActivityRecorder(BKMiniGamesWebActivity.this);
                        activityRecorder.recordActivity(activityModel.getActivityId(), activityModel.getActivityType(), false);
                    } catch (JSONException e) {
                        BKUtilLogger.showErrorLog("bk_test", "actionValue " + actionValue);
                    }
                    finish();
                } else if (action.equals("reward")) {
                    if (!TextUtils.isEmpty(actionValue)) {
                        // An empty value keeps any earlier reward, and a later reward replaces an
                        // earlier one.
                        pendingReward = actionValue;
                    }
                } else if (action.equals("deeplink")) {
                    // Each deeplink action replaces the map, and the stored value is null when "v"
                    // was absent.
                    deepLinkParams = new HashMap<>();
                    deepLinkParams.put("deepLink", actionValue);
                } else if (action.equals("skip")) {
                    // For {"a":"skip","v":"timeout"}, the skip event carries the external skip
                    // type with reason "timeout", and then the activity finishes.
                    customActionEvents.put("skipType", SkipType.EXTERNAL.getValue());
                    customActionEvents.put("reason", actionValue);
                    CustomActionEvents.sendSkipEvent(BKMiniGamesWebActivity.this, customActionEvents);
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
