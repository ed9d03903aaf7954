/*
 * Converts an opinion poll payload string into an ActivityController carrying an OpinionPoll, and
 * turns the user's choice into a request object. Only parseOpinionPoll reads the string given to
 * the constructor, so the no-argument constructor fits toJson and applyResponses. The option
 * objects built here are the ones toJson checks for a selected flag and applyResponses updates in
 * place, matched by optionId.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activity.JsonUtils;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.opinionpoll.pojos.OpinionOption;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns a raw opinion poll activity payload into ActivityController and builds the response request for
 * the poll the user answered.
 */
public class OpinionPollRequest {
	private String json;

	public OpinionPollRequest() {

	}

	public OpinionPollRequest(String jsonValue) {
		json = jsonValue;
	}

	public ActivityController parseOpinionPoll() throws JSONException {
		ActivityController activity = new ActivityController();
		OpinionPoll opinionPollObj = new OpinionPoll();
		JSONObject jsonRoot = new JSONObject(json);
		BKActivityTypes activityType = ActivityKeys.fromKey(JsonUtils.getString(jsonRoot, "activityType"));
		activity.setActivityType(activityType);
		// A missing "data" key throws JSONException from get, and a non-object value throws
		// ClassCastException from the cast; both reach the caller.
		JSONObject dataJSONObject = (JSONObject) jsonRoot.get("data");
		String activityId = JsonUtils.getString(dataJSONObject, "id");
		String campaignID = JsonUtils.getString(dataJSONObject, "campaignId");
		int allUsersFlag = JsonUtils.getInt(dataJSONObject, "allUsersFlag");
		String jid = JsonUtils.getString(dataJSONObject, "jid");

		activity.setJid(jid);
		activity.setActivityId(activityId);
		activity.setCampaignId(campaignID);
		activity.setAllUsersFlag(allUsersFlag);
		activity.setMessageId(JsonUtils.getString(dataJSONObject, "messageId"));

		opinionPollObj.setName(JsonUtils.getString(dataJSONObject, "opinionPollName"));
		opinionPollObj.setTitle(JsonUtils.getString(dataJSONObject, "title"));
		opinionPollObj.setThankYouMessage(JsonUtils.getString(dataJSONObject, "thankyouMessage"));
		opinionPollObj.setSubmitTitle(JsonUtils.getString(dataJSONObject, "submitTitle"));
		// Only an allowSkip of exactly 1 enables skipping; 0 or any other number leaves it off.
		int allowSkip = JsonUtils.getIntValue(dataJSONObject, "allowSkip");
		boolean isFullscreen = JsonUtils.getBoolean(dataJSONObject, "fullscreen");
		boolean isFloatButton = JsonUtils.getBoolean(dataJSONObject, "floatButton");
		opinionPollObj.setAllowSkip(allowSkip == 1);
		opinionPollObj.setFullscreen(isFullscreen);
		opinionPollObj.setFloatButton(isFloatButton);
		opinionPollObj.setQuestion(JsonUtils.getString(dataJSONObject, "opinionPollQuestion"));
		opinionPollObj.setChartType(JsonUtils.getIntValue(dataJSONObject, "chartType"));
		// getJSONArray throws JSONException when "options" is absent or not an array, failing the
		// whole parse; an empty array gives a poll with no options.
		JSONArray optionsJSON = dataJSONObject.getJSONArray("options");
		ArrayList<OpinionOption> optionsArrayList = new ArrayList<>();
		for (int i = 0; i < optionsJSON.length(); i++) {
			OpinionOption opinionPollOption = new OpinionOption();
			JSONObject optionObj = (JSONObject) optionsJSON.get(i);
			// The payload's optionValue is kept as the option's count, the same field
			// applyResponses later overwrites.
			opinionPollOption.setCount(JsonUtils.getIntValue(optionObj, "optionValue"));
			opinionPollOption.setOptionId(JsonUtils.getString(optionObj, "optionId"));
			opinionPollOption.setText(JsonUtils.getString(optionObj, "optionLabel"));
			optionsArrayList.add(opinionPollOption);
		}
		opinionPollObj.setOptions(optionsArrayList);
		activity.setOpinionPoll(opinionPollObj);
		return activity;
	}

	/**
	 * Exceptions are printed, not thrown, so the caller gets the object holding only the keys put
	 * before the failure. org.json's put drops a key whose value is null, so a null id is simply
	 * absent.
	 */
	public JSONObject toJson(ActivityController activity) {
		JSONObject requestJson = null;
		try {
			requestJson = new JSONObject();
			requestJson.put("activityId", activity.getActivityId());
			// The type is fixed to the poll constant, not taken from the activity's parsed type.
			requestJson.put("activityType", BKActivityTypes.ACTIVITY_OPINION_POLL.getValue());
			requestJson.put("campaignId", activity.getCampaignId());
			requestJson.put("allUsersFlag", activity.getAllUsersFlag());
			if (!TextUtils.isEmpty(activity.getJid())) {
				requestJson.put("jid", activity.getJid());
			}

			JSONObject platformObject = new JSONObject();
			platformObject.put("platform", DeviceInfo.PLATFORM);
			platformObject.put("version", DeviceInfo.getOsVersion());
			platformObject.put("deviceName", DeviceInfo.getDeviceName());
			requestJson.put("platform", platformObject);

			JSONObject responsesObject = new JSONObject();
			OpinionPoll opinionPoll = activity.getOpinionPoll();
			int optionSize = opinionPoll.getOptions().size();
			// Only the first selected option is sent: with options A, B and C where B and C are
			// selected, opinion_id is B's id. With none selected, "responses" is never added.
			for (int i = 0; i < optionSize; i++) {
				if (opinionPoll.getOptions().get(i).isSelected()) {
					responsesObject.put("opinion_id", opinionPoll.getOptions().get(i).getOptionId());
					requestJson.put("responses", responsesObject);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return requestJson;
	}

	/**
	 * Takes a String or JSONObject, since either gives JSON text through toString. Server options
	 * with no local match are ignored, and local options the server omits keep their counts:
	 * server a=5 and z=2 against local a and b sets a to 5 and leaves b unchanged.
	 */
	public void applyResponses(Object json, OpinionPoll opinionPoll, int selectedPosition) {
		try {
			JSONObject jsonObj = new JSONObject(json.toString());
			JSONObject responsesObject = jsonObj.getJSONObject("data");
			JSONArray jsonArray = responsesObject.getJSONArray("options");
			ArrayList<OpinionOption> optionsList = opinionPoll.getOptions();

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject options = (JSONObject) jsonArray.get(i);
				String optionId = options.get("optionId").toString();
				String optionValue = options.get("optionValue").toString();
				for (int j = 0; j < optionsList.size(); j++) {
					OpinionOption opinionOption = optionsList.get(j);
					if (optionId.equals(opinionOption.getOptionId())) {
						// A non-numeric optionValue throws NumberFormatException, which the catch
						// below does not handle, so it reaches the caller with earlier options
						// already updated.
						opinionOption.setCount(Integer.parseInt(optionValue));
						break;
					}
				}
			}
		} catch (JSONException e) {
			// A missing key stops the loop here, leaving counts already applied in place.
			e.printStackTrace();
		}
	}

}
