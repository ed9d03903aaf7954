/*
 * Builds event parameter maps for screen-tip activities and reports requested, taken and responded
 * events through AppState and ActivityEventLogger. The id returned when the taken event is logged
 * is kept in a static field, so trackActivityTaken must run before sendTakenActivity, which
 * forwards that id; before any taken event the id is empty.
 */
package com.quadavan.activity.screenTips;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.QuadaVan;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityEventLogger;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.BKUtilLogger;

import java.util.HashMap;

public class ScreenTipsTracker 
{
	/**
	 * Shared by all callers; each trackActivityTaken call overwrites it, so sendTakenActivity
	 * sends only the most recent taken event.
	 */
	static String takenActivityId = "";
	
	/**
	 * Records a responded event directly through AppState.createEvent. The survey type is stored
	 * under the allUsers key, and the created event's id is only written to the debug log.
	 */
	public static void trackActivityResponded(String campaignId, String activityId, int surveyType)
	{
		QuadaVan.getBKInstance();
		HashMap<String, Object> actionInfoMap = new HashMap<>();
		actionInfoMap.put("campaignId", campaignId);
		actionInfoMap.put("activityId", activityId);
		actionInfoMap.put("activityType", BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue());
		actionInfoMap.put("allUsers", surveyType);
		
		BKUtilLogger.showDebugLog("bk_test", "id:" + AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY,
				BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_RESPONDED.getValue(), actionInfoMap, false) + actionInfoMap);
	
	}	

	/**
	 * ScreenTipsView passes a fresh map from here to each tracking call, so the requested and
	 * taken events carry the same campaign, activity, tip and allUsers values.
	 */
	public static HashMap<String, Object> buildActivityParams(ScreenTip tipsData, ActivityController activity)
	{
		HashMap<String, Object> actionInfoMap = new HashMap<>();
		actionInfoMap.put("campaignId", activity.getCampaignId());
		actionInfoMap.put("activityId", activity.getActivityId());
		actionInfoMap.put("activityType", BKActivityTypes.ACTIVITY_SCREEN_TIPS.getValue());
		actionInfoMap.put("tipId", tipsData.getTipId());
		actionInfoMap.put("allUsers", activity.getAllUsersFlag());
		return actionInfoMap;
	}
	
	public static void trackActivityRequested(HashMap<String, Object> actionsInfoMap)
	{
		ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_REQUESTED.getValue(), actionsInfoMap,
				false);
		
	}
	
	public static void trackActivityTaken(HashMap<String, Object> actionsInfoMap)
	{
		// Passes true, unlike the requested event, and keeps the returned id for a later
		// sendTakenActivity.
		takenActivityId = ActivityEventLogger.logEvent(BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), actionsInfoMap,
				true);
	}
	
	public static void sendTakenActivity()
	{
		ActivityEventLogger.sendEvent(takenActivityId);
	}

}
