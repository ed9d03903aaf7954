/*
 * Builds the view shown for a badge. createView returns a full-size RelativeLayout. When the
 * controller holds an in-app message, that layout wraps a BadgeResponseView, and the badge's
 * activity and campaign key is recorded as shown. Otherwise it returns the layout empty and
 * records nothing. The constructor keeps the controller and survey config that createView passes
 * on.
 */
package com.quadavan.activity.badges;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.ActivityKeys;

public class BadgeViewFactory {


    private ActivityController activityModel = null;
    private SurveyActivityConfig surveyActivityConfig = null;
    public BadgeViewFactory(Context context, ActivityController activityModel, SurveyActivityConfig surveyActivityConfig) {
        this.activityModel = activityModel;
        this.surveyActivityConfig = surveyActivityConfig;
        com.quadavan.database.operations.DatabaseOperations activityDBManager = new com.quadavan.database.operations.DatabaseOperations(context);
        BKActivityLayout layout = new BKActivityLayout(context, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, surveyActivityConfig);
    }

    /**
     * The shown record is written while the view is built, before it is attached or displayed.
     */
    public View createView(Context context) {

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        if (activityModel.getInAppMessage() != null) {
            View badgeAlertView = new BadgeResponseView(context, activityModel, surveyActivityConfig);
            layout.addView(badgeAlertView);
            // The shown key is the one the presenter looks up when it picks a badge.
            String key = ActivityKeys.buildKey(activityModel.getBadge().getContent().getActivityId(), activityModel.getBadge().getContent().getCampaignId());
            ActivityRecorder recorder = new ActivityRecorder(context);
            recorder.recordShown(key);
        }
        return layout;
    }
}
