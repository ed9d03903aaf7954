/*
 * Activity that shows a custom action's web page in a WebView, full screen or as a centered
 * dialog. A close button sits over the page. onCreate reads the controller, fixes the full-screen
 * flag, builds the layout and then sets up the WebView. That order matters, because the container
 * reads the flag and setupWebView needs the WebView the layout creates. Setup sends requested and
 * taken events, loads the configured URL and shows the close button after 5 s. The page answers
 * through a JavaScript bridge whose JSON actions are accepted only from the configured origin.
 */
package com.quadavan.activity.customactivity;

import android.content.Context;
import android.content.res.Configuration;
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
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.JsonUtils;
import com.quadavan.utils.NetworkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BKCustomWebActivity extends BKBaseActivity {

    private WebView webView;
    private com.quadavan.activity.customactivity.pojo.CustomActionModel customAction;
    private ImageButton closeButton;
    /**
     * Written from the JavaScript bridge and from the UI thread, so it is volatile to keep both
     * sides seeing the latest value.
     */
    private volatile boolean pageReady;
    /**
     * Set in onPageStarted and read by the bridge to check where a message came from.
     */
    private volatile String currentPageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a "bundle" extra holding the controller under "activity"; if either the
        // controller or its custom action is missing, onCreate returns with no content view set.
        activityModel = (ActivityController) getIntent().getBundleExtra("bundle").getSerializable("activity");
        if (activityModel != null && activityModel.getCustomAction() != null) {
            customAction = activityModel.getCustomAction();
        } else {
            BKUtilLogger.showDebugLog("bk_test", "activityModel or bkCustomActionModel is null, it should not happen");
            return;
        }
        applyOrientation(this);
        setContentView(createLayout());
        setupWebView();
    }

    private RelativeLayout createLayout() {
        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View layoutView = createWebContainer();
        layout.addView(layoutView);
        View closeButton = createCloseButton();
        layout.addView(closeButton);
        return layout;
    }

    private void applyOrientation(Context context) {
        // Restarts from the configured value each time, so a landscape override from an earlier
        // call does not persist.
        customAction.setFullScreen(customAction.isConfiguredFullScreen());
        // landscape always shows the page full screen
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !customAction.isFullScreen()) {
            customAction.setFullScreen(true);
        }
    }

    protected View createWebContainer() {

        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout.LayoutParams params = null;
        if (customAction.isFullScreen())
            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            params = new RelativeLayout.LayoutParams(getDialogSize(true, this), getDialogSize(false, this));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout layout = new LinearLayout(AppState.getContext());
        layout.setLayoutParams(params);
        // Rounded corners are used only in dialog mode with corner style 1; otherwise the
        // background is plain white.
        if (customAction.isFullScreen() || customAction.getCornerStyle() != 1) {
            layout.setBackgroundColor(Color.WHITE);
        } else {
            layout.setBackgroundResource(R.drawable.round_corner_white_bg);
        }
        webView = new WebView(this);

        webView.setContentDescription("webLayout -> WebView");
        webView.setId(R.id.ID_INNER_LAYOUT);
        webView.setLayoutParams(linearLayoutParams);
        webView.setBackgroundColor(android.graphics.Color.WHITE);
        layout.addView(webView);

        return layout;
    }

    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(this);
        closeButton.setId(R.id.IAM_ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_WEB_COMPONENT, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(buttonLayoutParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashMap<String, Object> payload = CustomActionEvents.createActionMap(activityModel);
                // A skip after the page reported ready, or after the 5 s timer fired, is sent as
                // FORCE (2); an earlier skip is sent as MANUAL (1).
                if (pageReady)
                    payload.put("skipType", SkipType.FORCE.getValue());
                else
                    payload.put("skipType", SkipType.MANUAL.getValue());
                // sendSkipEvent records the response and sends the skipped event before the
                // activity finishes.
                CustomActionEvents.sendSkipEvent(BKCustomWebActivity.this, payload);
                finish();
            }
        });
        if (!customAction.isShowCloseButton())
            closeButton.setVisibility(View.GONE);
        return closeButton;
    }

    private void setupWebView() {
        webView.setWebChromeClient(new ChromeClient());
        webView.setWebViewClient(new PageClient());

        webView.addJavascriptInterface(new JsBridge(), "AndroidHandler");
        webView.getSettings().setJavaScriptEnabled(true);
        // An empty page is loaded first, then the configured URL replaces it.
        webView.loadData("", "text/html", "UTF-8");
        webView.loadUrl(customAction.getUrl());
        scheduleCloseButton();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null)
            webView.stopLoading();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.getInstance().presentingActivities.clear();
    }

    private void scheduleCloseButton() {
        (new Handler()).postDelayed(closeButtonDelayer, 5000);
        CustomActionEvents.sendRequestedEvent(CustomActionEvents.createActionMap(activityModel));
        // Closes any earlier taken event id kept by CustomActionEvents, and the bridge later
        // closes this one on the first accepted message.
        CustomActionEvents.sendTakenEvent(CustomActionEvents.createActionMap(activityModel));
    }

    private final Runnable closeButtonDelayer = new Runnable() {
        @Override
        public void run() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // If the page has not sent "ready" within 5 s, this marks it ready and shows
                    // the button, even when the configuration hid it. A page that reported ready
                    // in time keeps the configured visibility.
                    if (!pageReady) {
                        pageReady = true;
                        closeButton.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    };

    private class PageClient extends WebViewClient {
        // keeps links inside this WebView instead of opening a browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A "bksdk" URL is never loaded; only the query value closed=true acts, ending the
            // activity, and any other such URL is dropped.
            if (url.startsWith("bksdk")) {
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                sanitizer.parseUrl(url);
                BKUtilLogger.showDebugLog("bk_test", "url:" + sanitizer);
                if ("true".equals(sanitizer.getValue("closed"))) {
                    finish();
                }
            } else {
                view.loadUrl(url);
            }
            // Always true, so the WebView never handles a navigation on its own; ordinary URLs are
            // loaded again through view.loadUrl.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //this happen before webpage loaded
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        // when finish loading page
        @Override
        public void onPageFinished(WebView view, final String url) {
            super.onPageFinished(view, url);
        }

    }

    /**
     * Returns 80% of the screen width, or of the screen height when isWidth is false.
     *
     * @param isWidth If true the width is used, else the height.
     */
    public static int getDialogSize(final boolean isWidth, Context context) {
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final DisplayMetrics metrics = new DisplayMetrics();
        if (wm != null) {
            // Without a WindowManager the metrics stay zero, so this returns 0.
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        final int screenPixels = isWidth ? metrics.widthPixels : metrics.heightPixels;
        return (int) (0.8 * screenPixels);
    }

    /**
     * Same origin as the configured url; any null gives false.
     */
    private boolean isConfiguredOrigin(String url) {
        return customAction != null && NetworkUtils.isSameOrigin(url, customAction.getUrl());
    }


    /**
     * Exposed to the page as "AndroidHandler". Messages are JSON with "a" naming the action and an
     * optional "v" value. For example, {"a":"skip","v":"later"} sends a skip event with skipType 3
     * and reason "later" and then finishes.
     */
    private class JsBridge {
        String platform;

        JsBridge() {
            platform = "Android";
        }

        @JavascriptInterface
        public void performAction(String jsonString) {
            System.out.println("String from js json: " + jsonString);
            if (TextUtils.isEmpty(jsonString))
                return;
            // Messages arriving while the current page is not on the configured URL's origin are
            // ignored before any event is sent.
            if (!isConfiguredOrigin(currentPageUrl))
                return;
            // Each accepted message closes the stored taken event, even one with no action or an
            // unknown action.
            CustomActionEvents.sendStoredTakenEvent();
            try {
                JSONObject message = new JSONObject(jsonString);
                String actionType = null;
                String actionValue = null;
                if (message.has("a"))
                    actionType = message.getString("a");
                if (message.has("v"))
                    actionValue = message.getString("v");
                if (actionType == null)
                    return;
                if (actionType.equals("ready")) {
                    // "ready" only sets the flag, which keeps the 5 s timer from revealing the
                    // close button, and sends no event.
                    pageReady = true;
                    return;
                }

                HashMap<String, Object> payload = CustomActionEvents.createActionMap(activityModel);
                if (actionType.equals("event")) {
                    HashMap<String, Object> eventProperties = new HashMap<>();
                    String eventName = "";
                    // "v" must be JSON with a name "n" and an object "d"; if either is missing,
                    // getString or getJSONObject throws and the catch below drops the message.
                    // With no "v", an event with an empty name and no properties is still sent.
                    if (actionValue != null) {
                        JSONObject eventJson = new JSONObject(actionValue);
                        eventName = eventJson.getString("n");
                        JSONObject properties = eventJson.getJSONObject("d");
                        if (properties != null && !properties.toString().equals(""))
                            eventProperties = (HashMap<String, Object>) JsonUtils.toMap(properties);
                    }
                    QuadaVan.getBKInstance().createEvent(eventName, eventProperties, false);
                } else if (actionType.equals("skip")) {
                    payload.put("skipType", SkipType.EXTERNAL.getValue());
                    payload.put("reason", actionValue);
                    CustomActionEvents.sendSkipEvent(BKCustomWebActivity.this, payload);
                    finish();
                } else if (actionType.equals("respond")) {
                    payload.put("reason", actionValue);
                    CustomActionEvents.sendRespondedEvent(payload);
                    // A respond records the response with false, where a skip records it with
                    // true.
                    new ActivityRecorder(BKCustomWebActivity.this).recordResponse(activityModel.getActivityId(), activityModel.getCampaignId(), false);
                    finish();
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Only logs progress; loading behaviour stays the default.
            super.onProgressChanged(view, newProgress);

            BKUtilLogger.showDebugLog("bk_test", "WebView onProgressChanged: " + newProgress);

        }
    }
}
