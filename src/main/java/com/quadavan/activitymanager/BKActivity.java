/*
 * Single host screen for the native activity types. onCreate reads the type and the model, builds
 * that type's view with this screen as its callback, and on first creation only logs the requested
 * and taken events and tells the app callback. The views report back through the
 * SurveyActivityConfig and SubmitListener methods, and every one of them finishes the screen. Only
 * the close button also logs a skip and stores status 2. onDestroy does its cleanup only when the
 * screen is really finishing, not during recreation.
 */
package com.quadavan.activitymanager;

import android.os.Bundle;
import android.view.View;

import com.quadavan.AppState;
import com.quadavan.BKBaseActivity;
import com.quadavan.BKProperties;
import com.quadavan.activity.badges.BadgeViewFactory;
import com.quadavan.activity.inappmessage.views.InAppMessageContainer;
import com.quadavan.activity.opinionpoll.Views.OpinionPollPageView;
import com.quadavan.activity.ratings.RatingActivityController;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.views.SurveyPageView;
import com.quadavan.activity.trivia.views.SubmitListener;
import com.quadavan.activity.trivia.views.TriviaView;
import com.quadavan.activity.tutorials.BKTutorialView;
import com.quadavan.utils.ActivityKeys;

import java.util.HashMap;

/**
 * Hosts every native activity type that ActivityPresenter starts: it shows the view of the
 * "bundle" extra's ActivityType for its "activity". Closing it releases the activity's presenting
 * key, so that a later request can show again, and tells the app's activity callback.
 */
public class BKActivity extends BKBaseActivity implements SurveyActivityConfig, SubmitListener {

    /**
     * Must be set before createView and before any callback runs, since both switch on it or log
     * it.
     */
    private BKActivityTypes activityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // getInt returns 0 when "ActivityType" is missing from the bundle.
        activityType = BKActivityTypes.parse(bundle.getInt("ActivityType"));
        // A recreated screen carries on with the state its views kept in the activity.
        activityModel = (ActivityController) (savedInstanceState != null ? savedInstanceState : bundle).getSerializable("activity");
        if (activityModel == null) {
            // The activity could not be parsed. Only one screen presents at a time, so the key
            // reserved for it is the only one held.
            AppState.getInstance().presentingActivities.clear();
            // The return keeps the rest of onCreate from running with a null model. onDestroy also
            // skips its key release because the model is null.
            finish();
            return;
        }
        // A view may finish the screen while it is being built, as an interactive tutorial does.
        // finish() does not stop onCreate, so this line still runs.
        setContentView(createView());
        // Limited to first creation so that a screen recreated after a configuration change does
        // not log or notify twice.
        if (savedInstanceState == null) {
            // Badges are logged by the presenter when they are picked.
            if (activityType != BKActivityTypes.ACTIVITY_BADGES) {
                // Two untimed events, each with its own fresh parameter map, so neither needs a
                // later sendEvent to be sent.
                ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), createEventParams(), false);
                ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), createEventParams(), false);
            }
            if (AppState.getInstance().activityCallback != null) {
                AppState.getInstance().activityCallback.onActivityCreated(activityType);
            }
        }
    }

    private View createView() {
        switch (activityType) {
            case ACTIVITY_SURVEY:
                // The screen is passed both as the Context and as the SurveyActivityConfig
                // callback.
                return new SurveyPageView(this, activityModel, SurveyTypes.ViewOrientation.O_HORIZONTAL, this).buildLayout(this);
            case ACTIVITY_OPINION_POLL:
                return new OpinionPollPageView(this, activityModel, this).buildLayout(this);
            case ACTIVITY_TRIVIA:
                // Passed twice, once as SurveyActivityConfig and once as SubmitListener for the
                // results' Submit button.
                return new TriviaView(this, activityModel, SurveyTypes.ViewOrientation.O_HORIZONTAL, this, this).buildView(this);
            case ACTIVITY_RATINGS:
                return new RatingActivityController(this, activityModel, this).buildView(this);
            case ACTIVITY_BADGES:
                return new BadgeViewFactory(this, activityModel, this).createView(this);
            case ACTIVITY_TUTORIAL:
                return new BKTutorialView(this, activityModel, this).createView(this);
            default:
                // In-app messages, and every type not listed above, use the in-app message
                // container.
                return new InAppMessageContainer(this, activityModel, this).createView(this);
        }
    }

    private HashMap<String, Object> createEventParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("campaignId", activityModel.getCampaignId());
        params.put("activityId", activityModel.getActivityId());
        // The type is sent as its integer code, not as the enum name.
        params.put("activityType", activityType.getValue());
        params.put("allUsers", activityModel.getAllUsersFlag());
        params.put("jid", activityModel.getJid());
        return params;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This lets onCreate restore the same model, including paging state the views keep in it,
        // such as a survey's current page.
        outState.putSerializable("activity", activityModel);
    }

    /**
     * The user skipped the activity with its close button.
     */
    @Override
    public void onCloseClicked() {
        // The skip event is logged first, then status 2 is stored, matched by ActID and ActType.
        ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_SKIPPED.getValue(), createEventParams(), false);
        new ActivityRecorder(this).recordActivity(activityModel.getActivityId(), activityType, true);
        finish();
    }

    @Override
    public void onActionPerformed() {
        // Only closes the screen; any status recording is left to the view, as BKTutorialView does
        // before calling onActivityFinished.
        finish();
    }

    @Override
    public void onActivityFinished() {
        finish();
    }

    @Override
    public void onSubmit() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false during a configuration change, so the key stays reserved while the
        // recreated screen carries on.
        if (isFinishing() && activityModel != null) {
            // The key is rebuilt from the id and campaign, so it only matches if it was reserved
            // from that same pair.
            AppState.getInstance().presentingActivities.remove(ActivityKeys.buildKey(activityModel.getActivityId(), activityModel.getCampaignId()));
            if (AppState.getInstance().activityCallback != null) {
                AppState.getInstance().activityCallback.onActivityDestroyed(activityType);
            }
        }
    }
}
