/*
 * Builds the full-screen root view for an in-app message. The constructor keeps the controller and
 * survey config. createView wraps them in a RelativeLayout that fills its parent and adds an
 * InAppMessageFrame only when the controller holds message data.
 */
package com.quadavan.activity.inappmessage.views;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.database.operations.DatabaseOperations;

public class InAppMessageContainer {

	private final int fixedWidth = 111;
	private final int fixedHeight = 179;
	private ActivityController activityParams = null;
	private SurveyActivityConfig surveyActivity = null;

	public InAppMessageContainer(Context context, ActivityController param, SurveyActivityConfig surveyActivity) {
		activityParams = param;
		this.surveyActivity = surveyActivity;
		DatabaseOperations activityController = new DatabaseOperations(context);
		BKActivityLayout baseLayout = new BKActivityLayout(context, BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, surveyActivity);
	}

	public View createView(Context context) {
		final RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

		// When there is no in-app message, the returned layout stays empty. This check comes first
		// because InAppMessageFrame builds its whole tree from getInAppMessage() inside its
		// constructor.
		if (activityParams.getInAppMessage() != null) {
			layout.addView(new InAppMessageFrame(context, activityParams, surveyActivity));
		}
		return layout;
	}
}
