/*
 * In-app message frame for a badge that turns a button press into a recorded response.
 * performAction hands the pressed element to a ResponseHandler. The handler sends a responded
 * event unless the action is a share, then records the response by button type, then runs the
 * element's in-app action. Only the three-argument constructor sets the handler, badge and survey
 * that performAction relies on. The single-argument one leaves them unset.
 */
package com.quadavan.activity.badges;

import android.content.Context;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.activity.inappmessage.InAppMessageActions;
import com.quadavan.activity.inappmessage.pojos.SectionElement;
import com.quadavan.activity.inappmessage.views.InAppMessageFrame;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BadgeResponseView extends InAppMessageFrame {

    private SurveyActivityConfig survey;
    private BadgeMessageData badge;
    private ResponseHandler responseHandler;

    public BadgeResponseView(Context context) {
        super(context);
    }

    public BadgeResponseView(@NonNull Context context, ActivityController activityController, SurveyActivityConfig surveyActivityConfig) {
        super(context, activityController, surveyActivityConfig);
        responseHandler = new ResponseHandler(this);
        survey = surveyActivityConfig;
        // The badge comes from the controller, so its content ids are the ones used in every event
        // and record below.
        badge = activityController.getBadge();
    }

    @Override
    protected void performAction(SectionElement element, Button button) {
        responseHandler.handleResponse(element, getContext(), badge, survey);
    }

    private class ResponseHandler {
        private final WeakReference<BadgeResponseView> viewRef;

        public ResponseHandler(BadgeResponseView view) {
            viewRef = new WeakReference<>(view);
        }

        /**
         * The steps run in order: send the responded event, record the response, then perform the
         * element's action.
         */
        public void handleResponse(SectionElement element, Context context, BadgeMessageData badge, SurveyActivityConfig survey) {
            // action type 7 is a share, which sends no responded event
            if (element.getActionType() != InAppMessageActions.ACTION_SHARE)
                sendResponseEvent(element, badge);
            else
                BKUtilLogger.showInfoLog("bk_test", "Badge action type share");
            // Button type 1 and any unknown type record with false, 2 records with true, and 3
            // records an external response instead; all use the badge's activity and campaign ids.
            switch (element.getButtonType()) {
                case 1:
                    new ActivityRecorder(context).recordResponse(badge.getContent().getActivityId(), badge.getContent().getCampaignId(), false);
                    break;
                case 2:
                    new ActivityRecorder(context).recordResponse(badge.getContent().getActivityId(), badge.getContent().getCampaignId(), true);
                    break;
                case 3:
                    new ActivityRecorder(context).recordExternalResponse(badge.getContent().getActivityId(), badge.getContent().getCampaignId());
                    break;
                default:
                    new ActivityRecorder(context).recordResponse(badge.getContent().getActivityId(), badge.getContent().getCampaignId(), false);
                    break;
            }
            new InAppMessageActions(context, element, survey, badge).perform(element.getActionType(),
                    lastActionJson,
                    BKActivityTypes.ACTIVITY_BADGES.getValue());
        }
    }

    /**
     * Builds the payload for the responded event from the badge content's campaign, activity and
     * all-users values, the badge locale and the element's id. The element's action type goes
     * under "reT". It tags the payload with the badges activity type, and the last argument to
     * createEvent is false.
     */
    private void sendResponseEvent(SectionElement element, BadgeMessageData badge) {
        HashMap<String, Object> payload = new HashMap<>();
        payload.put("campaignId", badge.getContent().getCampaignId());
        payload.put("activityId", badge.getContent().getActivityId());
        payload.put("elementId", element.getElementId());
        payload.put("reT", element.getActionType());
        payload.put("activityType", BKActivityTypes.ACTIVITY_BADGES.getValue());
        payload.put("allUsers", badge.getContent().getAllUsers());
        payload.put("localeCode", badge.getLocaleCode());
        AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), payload, false);
        BKUtilLogger.showInfoLog("bk_test", "create event Badge responded:" + payload.toString());
    }
}
