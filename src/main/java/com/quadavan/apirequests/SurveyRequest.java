/*
 * Converts a survey payload string into an ActivityController carrying a Survey of questions and
 * options, and turns the user's answers into a request object. parseSurvey reads the string given
 * to the constructor, mapping each question's numeric type through parseQuestionType and its
 * option set through parseOptions. toJson walks the same question and option objects. For each
 * question it sends the checked options and the sum of their bit values, and converts the type
 * back with toQuestionTypeCode.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.activity.JsonUtils;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.survey.SurveyTypes.QuestionType;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses a survey payload into ActivityController and builds the survey response request.
 */
public class SurveyRequest {
	/**
	 * Raw payload, read only by parseSurvey; the no-argument constructor leaves it null and suits
	 * toJson alone.
	 */
	private String json;

	public SurveyRequest() {
	}

	public SurveyRequest(String jsonValue) {
		json = jsonValue;
	}

	public ActivityController parseSurvey() throws JSONException {
		ActivityController activity = new ActivityController();
		ArrayList<SurveyQuestion> questions = new ArrayList<SurveyQuestion>();
		JSONObject jsonRoot = new JSONObject(json);
		// Unlike the other keys, activityType is read with getString, which throws JSONException
		// when the key is missing.
		BKActivityTypes activityType = ActivityKeys.fromKey(jsonRoot.getString("activityType"));
		activity.setActivityType(activityType);

		JSONObject dataJSONObject = (JSONObject) jsonRoot.get("data");
		String activityId = JsonUtils.getString(dataJSONObject, "id");
		String campaignID = JsonUtils.getString(dataJSONObject, "campaignId");
		int allUsersFlag = JsonUtils.getInt(dataJSONObject, "allUsersFlag");
		String jid = JsonUtils.getString(dataJSONObject, "jid");
		activity.setActivityId(activityId);
		activity.setCampaignId(campaignID);
		activity.setAllUsersFlag(allUsersFlag);
		activity.setJid(jid);
		activity.setMessageId(JsonUtils.getString(dataJSONObject, "messageId"));
		// Only an allowSkip of exactly 1 allows skipping the survey.
		int allowSkip = JsonUtils.getIntValue(dataJSONObject, "allowSkip");
		boolean isFullscreen = JsonUtils.getBoolean(dataJSONObject, "fullscreen");
		boolean isFloatButton = JsonUtils.getBoolean(dataJSONObject, "floatButton");
		String title = JsonUtils.getString(dataJSONObject, "title");
		String thankYouMessage = JsonUtils.getString(dataJSONObject, "thankyouMessage");
		String description = JsonUtils.getString(dataJSONObject, "description");
		Survey survey = new Survey();
		survey.setTitle(title);
		survey.setThankYouMessage(thankYouMessage);
		survey.setDescription(description);
		survey.setAllowSkip(allowSkip == 1);
		survey.setFullScreen(isFullscreen);
		survey.setFloatButton(isFloatButton);
		// A missing or non-array "questions" throws JSONException and fails the whole parse.
		JSONArray questionsJSON = dataJSONObject.getJSONArray("questions");
		for (int i = 0; i < questionsJSON.length(); i++) {
			JSONObject questionObj = (JSONObject) questionsJSON.get(i);
			SurveyQuestion question = new SurveyQuestion();
			question.setQuestionId(JsonUtils.getString(questionObj, "questionId"));
			// A type code beyond the enum's range gives null, and the question is then dropped. A
			// non-numeric code throws NumberFormatException out of parseSurvey.
			QuestionType qType = parseQuestionType(JsonUtils.getString(questionObj, "questionType"));
			if (qType != null) {
				question.setType(qType);
				if (questionObj.has("isRequired")) {
					// isRequired is stored as the position; toJson always sends a question whose
					// position is 1, even with no option checked.
					question.setPosition(JsonUtils.getIntValue(questionObj, "isRequired"));
				}
				// feedbackRequired equal to 1 sets skippable true; any other value sets it false.
				// The keys below land in setters of other names: feedbackRating in duration,
				// feedbackLabel in prompt, question in subtitle, freeFormCommentLabel in hint.
				question.setSkippable((JsonUtils.getInt(questionObj, "feedbackRequired") == 1));
				question.setDuration(JsonUtils.getInt(questionObj, "feedbackRating"));
				question.setPrompt(JsonUtils.getString(questionObj, "feedbackLabel"));
				question.setSubtitle(JsonUtils.getString(questionObj, "question"));
				question.setHint(JsonUtils.getString(questionObj, "freeFormCommentLabel"));
				// Without an optionSet the question keeps the options SurveyQuestion starts with,
				// and toJson skips the option keys when those are null.
				if (questionObj.has("optionSet")) {
					JSONObject optionSetObject = (JSONObject) questionObj.get("optionSet");
					question.setOptions(parseOptions(optionSetObject.getJSONArray("options")));
				}
				questions.add(question);
			}
		}
		survey.setQuestions(questions);
		activity.setSurvey(survey);
		return activity;
	}

	/**
	 * Each option's keys land in setters of other names: max in rank, min in index, max_label in
	 * hint, min_label in label, comment_label in identifier.
	 */
	private ArrayList<SurveyOption> parseOptions(JSONArray jsonArray) throws JSONException {
		ArrayList<SurveyOption> optionsArray = new ArrayList<SurveyOption>();
		for (int i = 0; i < jsonArray.length(); i++) {
			SurveyOption optionInstance = new SurveyOption();
			JSONObject optionObject = (JSONObject) jsonArray.get(i);
			optionInstance.setId(JsonUtils.getString(optionObject, "id"));
			optionInstance.setText(JsonUtils.getString(optionObject, "option"));
			optionInstance.setRank(JsonUtils.getInt(optionObject, "max"));
			optionInstance.setIndex(JsonUtils.getInt(optionObject, "min"));
			optionInstance.setHint(JsonUtils.getString(optionObject, "max_label"));
			optionInstance.setLabel(JsonUtils.getString(optionObject, "min_label"));
			JsonUtils.getString(optionObject, "is_explanation_required");
			// Only 0 hides the option; any other value, such as 1 or 2, makes it visible.
			if (JsonUtils.getIntValue(optionObject, "is_explanation_required") == 0) {
				optionInstance.setVisible(false);
			} else {
				optionInstance.setVisible(true);
			}
			optionInstance.setIdentifier(JsonUtils.getString(optionObject, "comment_label"));
			// bit_value is required. A missing key throws JSONException and a non-numeric value
			// throws NumberFormatException. It is stored as the order that toJson adds up.
			optionInstance.setOrder(Integer.parseInt(optionObject.get("bit_value").toString()));
			optionsArray.add(optionInstance);
		}
		return optionsArray;
	}

	/**
	 * The code is used as an index into QuestionType.values(), so "0" picks the first constant and
	 * "3" the fourth. Codes at or past the constant count give null, and constants not named in
	 * the switch also give null. A negative code throws ArrayIndexOutOfBoundsException, and a
	 * null, empty or non-numeric string throws NumberFormatException.
	 */
	private QuestionType parseQuestionType(String typeString) {
		int type = Integer.parseInt(typeString);
		if (type >= QuestionType.values().length) {
			return null;
		}
		QuestionType qType = QuestionType.values()[type];
		switch (qType) {
			case Q_TEXT :
				return QuestionType.Q_TEXT;
			case Q_SINGLE_SELECTION_WITH_FREE_FORM :
				return QuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM;
			case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM :
				return QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM;
			case Q_RATING :
				return QuestionType.Q_RATING;
			case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM :
				return QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM;
			case Q_MULTIPLE_SELECTION_WITH_FREE_FORM :
				return QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM;
			case Q_RATING_MULTIPLE :
				return QuestionType.Q_RATING_MULTIPLE;
			case Q_EMOJI_RATING :
				return QuestionType.Q_EMOJI_RATING;
			case Q_MULTIPLE_EMOJI :
				return QuestionType.Q_MULTIPLE_EMOJI;
			case Q_MULTIPLE_SLIDER :
				return QuestionType.Q_MULTIPLE_SLIDER;
			case Q_SLIDER_RATING :
				return QuestionType.Q_SLIDER_RATING;
			default :
				break;
		}
		return null;
	}

	/**
	 * Returns each listed type's own getCode, and 1 for any constant not listed. A null type
	 * throws NullPointerException from the switch. Parsed questions never have one, since
	 * parseSurvey drops those.
	 */
	private int toQuestionTypeCode(QuestionType qType) {
		switch (qType){
			case Q_TEXT:
				return QuestionType.Q_TEXT.getCode();
			case Q_SINGLE_SELECTION_WITH_FREE_FORM:
				return QuestionType.Q_SINGLE_SELECTION_WITH_FREE_FORM.getCode();
			case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
				return QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM.getCode();
			case Q_RATING:
				return QuestionType.Q_RATING.getCode();
			case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
				return QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM.getCode();
			case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
				return QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM.getCode();
			case Q_RATING_MULTIPLE:
				return QuestionType.Q_RATING_MULTIPLE.getCode();
			case Q_EMOJI_RATING:
				return QuestionType.Q_EMOJI_RATING.getCode();
			case Q_MULTIPLE_EMOJI:
				return QuestionType.Q_MULTIPLE_EMOJI.getCode();
			case Q_MULTIPLE_SLIDER:
				return QuestionType.Q_MULTIPLE_SLIDER.getCode();
			case Q_SLIDER_RATING:
				return QuestionType.Q_SLIDER_RATING.getCode();
		}
		return 1;
	}

	/**
	 * Only JSONException is caught and printed, and the object is returned with the keys put so
	 * far. A null getSurvey throws NullPointerException to the caller. org.json's put removes a
	 * key whose value is null, so a null id or title leaves that key out.
	 */
	public JSONObject toJson(ActivityController activity) {
		JSONObject requestJson = null;
		try {
			requestJson = new JSONObject();
			requestJson.put("activityId", activity.getActivityId());
			requestJson.put("activityType", BKActivityTypes.ACTIVITY_SURVEY.getValue());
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

			JSONArray responsesArray = new JSONArray();
			ArrayList<SurveyQuestion> questions = activity.getSurvey().getQuestions();
			for (int i = 0; i < questions.size(); i++) {
				SurveyQuestion question = questions.get(i);
				ArrayList<SurveyOption> options = questions.get(i).getOptions();
				boolean isUserSelectedOption = false;
				JSONObject questionObj = new JSONObject();
				questionObj.put("question_id", question.getQuestionId());
				questionObj.put("question_type", toQuestionTypeCode(question.getType()));
				// The question's title is sent as its explanation.
				questionObj.put("explanation", question.getTitle());
				if (options != null) {
					JSONArray optionArray = new JSONArray();
					// Sums the order values of checked options: checked options with bit values 1
					// and 4 send bit_value 5, and none checked sends 0 with an empty response
					// array.
					int bitValue = 0;
					for (int j = 0; j < options.size(); j++) {
						JSONObject optionObject = new JSONObject();
						if (options.get(j).isChecked()) {
							isUserSelectedOption = true;
							bitValue = bitValue + options.get(j).getOrder();
							optionObject.put("option_id", options.get(j).getId());
							String explanation = options.get(j).getAltText();
							// these question types report the option's value instead of its explanation
							switch (question.getType()) {
								case Q_RATING :
								case Q_RATING_MULTIPLE :
								case Q_EMOJI_RATING :
								case Q_MULTIPLE_EMOJI :
								case Q_MULTIPLE_SLIDER :
								case Q_SLIDER_RATING :
									// The option's weight is sent in place of its alt text.
									optionObject.put("explanation", options.get(j).getWeight());
									break;
								default :
									optionObject.put("explanation", explanation);
									break;
							}
							optionArray.put(optionObject);
						}
					}
					// These keys exist only when the question had options, so a question without
					// options carries just its id, type and explanation.
					questionObj.put("bit_value", bitValue);
					questionObj.put("response", optionArray);
				}

				// A question is sent if its position is 1 or if any of its options is checked; one
				// with position 0 and nothing checked is left out.
				if (question.getPosition() == 1 || isUserSelectedOption) {
					responsesArray.put(questionObj);
				}
			}
			requestJson.put("responses", responsesArray);
			// Logs the full request at debug level, answers included.
			BKUtilLogger.showDebugLog("bk_test","json object ==="+requestJson.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return requestJson;
	}
}
