package com.quadavan.activitymanager;

import android.os.Bundle;

import com.quadavan.AppState;
import com.quadavan.BKBaseActivity;
import com.quadavan.activity.screenTips.ScreenTipsView;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.utils.ActivityKeys;

/**
 * Transparent screen that hosts a screen tip popup over the app's current screen. It picks the
 * tip for the screen named by the "actTag" extra and closes when the tip is dismissed, or at once
 * when no tip is left.
 */
public class BkScreenTipActivity extends BKBaseActivity implements SurveyActivityConfig {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("bundle");
        activityModel = (ActivityController) bundle.getSerializable("activity");
        // Without an activity there is nothing to show. activityModel then stays null, so
        // onDestroy skips its bookkeeping too.
        if (activityModel == null) {
            finish();
            return;
        }
        if (AppState.getInstance().activityCallback != null) {
            AppState.getInstance().activityCallback.onActivityCreated(BKActivityTypes.ACTIVITY_SCREEN_TIPS);
        }
        // The view gets this screen as its config callback, and every callback below just finishes
        // the screen.
        new ScreenTipsView(this, activityModel, this).createScreenTipView(getIntent().getStringExtra("actTag")).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (activityModel == null) {
            return;
        }
        // Drops this activity's activityId/campaignId key from presentingActivities. Reached only
        // when onCreate got an activity, matching its early return.
        AppState.getInstance().presentingActivities.remove(ActivityKeys.buildKey(activityModel.getActivityId(), activityModel.getCampaignId()));
        if (AppState.getInstance().activityCallback != null) {
            AppState.getInstance().activityCallback.onActivityDestroyed(BKActivityTypes.ACTIVITY_SCREEN_TIPS);
        }
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onActionPerformed() {
        finish();
    }

    @Override
    public void onActivityFinished() {
        finish();
    }
}
