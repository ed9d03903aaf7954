/*
 * Shows an opinion poll as a question with selectable options and a submit button, then replaces
 * the options with a results chart after the vote. buildLayout must run first, because it creates
 * the layout and the button that onClick and showResults reuse later. The first accepted tap
 * builds the vote from the controller, sends it and records the activity. The network reply can
 * update the counts on the shared OpinionPoll before the chart is drawn. The submitted flag is the
 * only state kept between taps, and it turns the button from submit into close.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.PollOptionsAdapter;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.apirequests.OpinionPollRequest;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;

import org.json.JSONObject;

/**
 * Drives an opinion poll inside a BKOpinionPollActivityLayout: the question with its options and a
 * submit button; once the vote is sent, the results chart with the counts the backend replied
 * and the thank-you text, which closes the poll when tapped. Build it by calling buildLayout.
 */
public class OpinionPollPageView implements View.OnClickListener {

    private final ActivityController activityController;
    /**
     * Fetched once in the constructor; the same object is handed to the options adapter, the reply
     * handling and the chart.
     */
    private final OpinionPoll poll;
    private final SurveyActivityConfig pollListener;
    private final ScreenDimensions dimensions;
    /**
     * Null until buildLayout runs; showResults later swaps its description view and hides its skip
     * control.
     */
    private BKOpinionPollActivityLayout activityLayout;
    /**
     * Kept so that showResults can put the thank-you text on the same button that was tapped to
     * submit.
     */
    private Button submitButton;
    /**
     * Set on the first tap that finds an option chosen, before the request goes out; from then on
     * any tap finishes the poll, including one made before the reply arrives.
     */
    private boolean submitted = false;

    public OpinionPollPageView(Context context, ActivityController activityController, SurveyActivityConfig pollListener) {
        this.activityController = activityController;
        this.poll = activityController.getOpinionPoll();
        this.pollListener = pollListener;
        dimensions = new ScreenDimensions(context);
    }

    /**
     * Wraps the poll layout in a full-width root; call it once before any tap, since the other
     * methods use the layout and button it creates.
     */
    public RelativeLayout buildLayout(Context context) {
        RelativeLayout rootLayout = new RelativeLayout(context);
        rootLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        activityLayout = new BKOpinionPollActivityLayout(context, activityController.getActivityType(), pollListener, activityController);

        TextView headerView = new TextViewOpenSansSemiBold(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(30, 20, 30, 10);
        headerView.setTextSize(dimensions.getBodyTextSize());
        headerView.setTextColor(Color.parseColor("#373737"));
        // Default padding, size and colour are applied first so that UI preferences, when present,
        // can override them; the title text is set last.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        }
        headerView.setText(poll.getTitle());

        activityLayout.setHeaderText(headerView);
        // The question block fills the description slot, which showResults later fills with the
        // chart through the same setter.
        activityLayout.setDescriptionView(createQuestionLayout(context), false);
        activityLayout.setBottomView(createSubmitButton(context));
        // Skip follows the poll's setting only until results are shown, when it is forced off.
        activityLayout.setSkipVisibility(poll.isSkipVisible());
        rootLayout.addView(activityLayout);
        return rootLayout;
    }

    /**
     * The question above a one-column list of the options; a tap on a row selects its option.
     */
    private LinearLayout createQuestionLayout(Context context) {
        LinearLayout questionLayout = new LinearLayout(context);
        questionLayout.setOrientation(LinearLayout.VERTICAL);
        questionLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        TextView questionView = new TextViewOpenSansRegular(context);
        questionView.setGravity(Gravity.CENTER);
        questionView.setTextSize(dimensions.getTitleTextSize());
        questionView.setTextColor(Color.parseColor("#717171"));
        questionView.setPadding(dimensions.getMarginLarge(), dimensions.getMarginLarge(), dimensions.getMarginLarge(), dimensions.getMarginLarge());
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionView, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        questionView.setText(poll.getQuestion());
        questionLayout.addView(questionView);

        GridView optionsView = new GridView(context);
        optionsView.setNumColumns(1);
        optionsView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        optionsView.setAdapter(new PollOptionsAdapter(context, poll, -1));
        questionLayout.addView(optionsView);
        return questionLayout;
    }

    private Button createSubmitButton(Context context) {
        submitButton = new ButtonOpenSansSemiBold(context);
        submitButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        submitButton.setTextSize(dimensions.getBodyTextSize());
        submitButton.setBackgroundColor(Color.parseColor("#50C7FF"));
        submitButton.setTextColor(Color.WHITE);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        }
        // The poll's submit title defaults to an empty string, so isEmpty can be called without a
        // null check, and an empty title shows "Submit".
        submitButton.setText(poll.getSubmitTitle().isEmpty() ? "Submit" : poll.getSubmitTitle());
        submitButton.setOnClickListener(this);
        return submitButton;
    }

    /**
     * Submit does nothing until an option is chosen. After the results are up, the button holds the
     * thank-you text and closes the poll.
     */
    @Override
    public void onClick(View view) {
        if (submitted) {
            pollListener.onActivityFinished();
        } else if (poll.isAnswered()) {
            submitted = true;
            submitPoll(view.getContext());
        }
    }

    /**
     * Sends the vote and records the activity. The backend replies with the updated counts, which
     * the chart shows; if the vote cannot be sent it is kept for a later retry and the chart shows
     * the counts the poll came with.
     */
    private void submitPoll(final Context context) {
        // Read before the request so the chart highlights the option that was chosen when submit
        // was tapped.
        final int selectedIndex = getSelectedIndex();
        // Built once and reused: it is sent now and, if that send fails, handed unchanged to
        // ApiRequestSender.
        final JSONObject response = new OpinionPollRequest().toJson(activityController);
        NetworkClient.execute(new ApiRequestBuilder(context).buildResponseRequest(response.toString()), new ResponseCallback() {
            @Override
            public void onResponse(int requestCode, String url, int status, Object body, String error) {
                // Only status 0 counts as a delivered vote and lets the reply body update the
                // poll's counts; any other status queues the same JSON.
                if (status == 0) {
                    new OpinionPollRequest().applyResponses(body, poll, selectedIndex);
                } else {
                    new ApiRequestSender(context).send(response);
                }
                // Runs after either branch, so the results appear whether or not the vote was
                // delivered.
                showResults(context, selectedIndex);
            }
        });
        // Recorded as soon as the request is started, without waiting for its reply.
        new ActivityRecorder(context).recordActivity(activityController.getActivityId(), activityController.getActivityType(), false);
    }

    /**
     * Returns the index of the first selected option, or -1 when none is; for example, options
     * [unselected, selected, selected] give 1.
     */
    private int getSelectedIndex() {
        for (int i = 0; i < poll.getOptions().size(); i++) {
            if (poll.getOptions().get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    private void showResults(Context context, int selectedIndex) {
        // The chart reads the counts now held by poll, which the reply handler may have just
        // replaced.
        BKOpinionGraphView graphView = new BKOpinionGraphView(context, poll.getChartType(), poll, null);
        activityLayout.setDescriptionView(graphView, true);
        // Skip is hidden once results show, whatever the poll allowed.
        activityLayout.setSkipVisibility(false);
        graphView.animateAndSetData(selectedIndex);
        // An empty thank-you message falls back to the thank_you_label string resource.
        if (poll.getThankYouMessage().isEmpty()) {
            submitButton.setText(R.string.thank_you_label);
        } else {
            submitButton.setText(poll.getThankYouMessage());
        }
    }
}
