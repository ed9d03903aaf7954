/*
 * Turns a trivia activity JSON document into an ActivityController carrying a TriviaQuestion, and
 * later turns the user's checked options back into a submission JSON with a score and a grade.
 * parseActivity reads the top-level activityType and data object and builds one slide per question
 * of a supported type, with its options. It sums each slide's best option points into the maximum
 * score and parses the grade ranges, sorted by name. toSubmissionJson walks the same slides and
 * totals the points of checked options. It picks the grade whose range holds that total and stores
 * the result on the TriviaQuestion as well as returning it.
 */
package com.quadavan.apirequests;

import android.text.TextUtils;

import com.quadavan.AppState;
import com.quadavan.activity.ActivityJsonUtils;
import com.quadavan.activity.trivia.TriviaTypes.QuestionType;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaGrades;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TriviaActivityParser {

	/**
	 * Set only by the one-argument constructor, so parseActivity needs that form; the no-argument
	 * form leaves it null.
	 */
	private String json;
	
	public TriviaActivityParser() {
		super();
	}

	public TriviaActivityParser(String json) {
		super();
		this.json = json;
	}

	/**
	 * activityType, data, questions and grades are read with org.json accessors that throw
	 * JSONException when the key is absent, so those four are required.
	 */
	public ActivityController parseActivity() throws JSONException{
		
		ActivityController ac = new ActivityController();
		 
		JSONObject jsonObject = new JSONObject(json);
		String activityType = jsonObject.getString("activityType");
		ac.setActivityType(ActivityKeys.fromKey(activityType));
		JSONObject data = (JSONObject) jsonObject.get("data");
	 
		String activityId = ActivityJsonUtils.getString(data, "id");
		String campaignId = ActivityJsonUtils.getString(data, "campaignId");
		int allUserFlag = ActivityJsonUtils.getInt(data, "allUsersFlag");
		
		ac.setActivityId(activityId);
		ac.setCampaignId(campaignId);
		ac.setAllUsersFlag(allUserFlag);
		String messageId= ActivityJsonUtils.getString(data, "messageId");
		ac.setMessageId(messageId);
		// allowSkip is read with getIntValue while fullScreen and floatButton use getInt; each
		// flag is true only for the exact value 1.
		int allowSkip = ActivityJsonUtils.getIntValue(data, "allowSkip");
		int fullScreenVal = ActivityJsonUtils.getInt(data, "fullScreen");
		boolean isFullScreen;
		if (fullScreenVal == 1) {
			isFullScreen = true;
		} else
			isFullScreen = false;
        int floatButtonVal = ActivityJsonUtils.getInt(data, "floatButton");
		boolean floatbutton;
		if(floatButtonVal == 1)
		    floatbutton = true;
		else
			floatbutton = false;
		
		String thankyouMessage = ActivityJsonUtils.getString(data, "thankyouMessage");
		String description = ActivityJsonUtils.getString(data, "description");
		
		TriviaQuestion triviaQuestion = new TriviaQuestion();
		triviaQuestion.setTriviaTitle(ActivityJsonUtils.getString(data,
				"title"));
		triviaQuestion.setName(ActivityJsonUtils.getString(data,
				"name"));
		
		triviaQuestion.setThankYouMessage(thankyouMessage);
		triviaQuestion.setDescriptionText(description);
		
		triviaQuestion.setAllowSkip(allowSkip == 1);
		triviaQuestion.setFullScreen(isFullScreen);
        triviaQuestion.setFloatButton(floatbutton);
        // The values are stored under these setters as written: the description slot receives
        // leaderBoardType and the title slot receives correctAnswerFontcolor.
        triviaQuestion.setDescription(ActivityJsonUtils.getString(data,
                "leaderBoardType"));
        triviaQuestion.setRewardUser(ActivityJsonUtils.getBoolean(data,
                "rewardUser"));
        triviaQuestion.setTitle(ActivityJsonUtils.getString(data,
                "correctAnswerFontcolor"));
        triviaQuestion.setWrongAnswerFontColor(ActivityJsonUtils.getString(data,
                "wrongAnswerFontcolor"));
        // Questions are processed in array order, and the slides keep that order for
        // toSubmissionJson.
        JSONArray questions = data.getJSONArray("questions");
	 
		ArrayList<TriviaSlide> slides = new ArrayList<TriviaSlide>();

		int maxScore = 0;
		for (int i = 0; i < questions.length(); i++) {
			
			JSONObject question = (JSONObject) questions.get(i);

			TriviaSlide slide = new TriviaSlide();
			 
			String questionId = ActivityJsonUtils.getString(question, "questionId");
			
			 
			String typeString = ActivityJsonUtils.getString(question, "questionType");
			// parseQuestionType returns null for unsupported types. Such questions get no slide
			// and add nothing to the maximum score.
			QuestionType type = parseQuestionType(typeString);
			
			if (type != null) {
				slide.setQuestionId(questionId);
				slide.setTriviaType(type);
				
				slide.setQuestionImage(ActivityJsonUtils.getString(question, "questionImage"));
				slide.setSubtitle(ActivityJsonUtils.getString(question, "question"));
				slide.setHint(ActivityJsonUtils.getString(question, "freeFormCommentLabel"));

                // Starts at 0, so a question whose options all have zero or negative points
                // contributes 0.
                int maxPoint = 0;
				if(question.has("optionSet")) {
					JSONObject optionSet = (JSONObject) question.get("optionSet");
					JSONArray optionsArray = optionSet.getJSONArray("options");
					ArrayList<TriviaOption> options = parseOptions(optionsArray);
                    for (TriviaOption triviaOption : options) {
                        Integer points = triviaOption.getPoints();
                        if (maxPoint < points)
                            maxPoint = points;
                    }
					slide.setTriviaOptions(options);

				}

                // The maximum score is the sum of each kept slide's highest option points, e.g.
                // maxima 10, 5 and 0 give 15; a slide without an optionSet adds 0.
                maxScore = maxScore + maxPoint;
				slides.add(slide);
			}
		}
        triviaQuestion.setMaxScore(maxScore);
		triviaQuestion.setSlides(slides);

		JSONObject grades = data.getJSONObject("grades");
		
		TriviaGrades triviaGrades = parseGrades(grades);
		triviaQuestion.setGrades(triviaGrades);
		
		ac.setTriviaQuestion(triviaQuestion);
		return ac;
	}

	/**
	 * Each key of the grades object becomes one TriviaAnswer named by the key. Its score holds
	 * "min" and its position holds "max", which toSubmissionJson treats as an inclusive range. The
	 * list is sorted by name before being stored, so keys Silver and Gold come out Gold, Silver.
	 * An empty object yields a TriviaGrades with an empty list.
	 */
	public TriviaGrades parseGrades(JSONObject jsonObject) throws JSONException{
		
		TriviaGrades triviaGrades = null;
		
		Iterator<String> keys = jsonObject.keys();
		
		ArrayList<TriviaAnswer> options = new ArrayList<TriviaAnswer>();

		while (keys.hasNext()) {

			String key = keys.next();

			JSONObject grades = jsonObject.getJSONObject(key);

			TriviaAnswer answer = new TriviaAnswer();

			answer.setText(key);
			answer.setScore(ActivityJsonUtils.getInt(grades, "min"));
			answer.setPosition(ActivityJsonUtils.getInt(grades, "max"));
			answer.setImage(ActivityJsonUtils.getString(grades, "reward_type"));
			answer.setExplanation(ActivityJsonUtils.getString(grades, "reward"));
			answer.setRank(ActivityJsonUtils.getInt(grades, "count"));

			options.add(answer);
		}

		Collections.sort(options, new GradeNameComparator());
		
		triviaGrades = new TriviaGrades();
		triviaGrades.setGrades(options);
		
		return triviaGrades; 
	}

	/**
	 * Builds one TriviaOption per array element, in order. Fields go into these slots: max into
	 * rank, min into index, max_label into hint, min_label into label, comment_label into
	 * identifier and bit_value into order.
	 */
	private ArrayList<TriviaOption> parseOptions(JSONArray optionsArray) throws JSONException{
		ArrayList<TriviaOption> options = new ArrayList<TriviaOption>();

		for (int j = 0; j < optionsArray.length(); j++){

			TriviaOption answer = new TriviaOption();

			JSONObject option = (JSONObject) optionsArray.get(j);
			
			answer.setId(ActivityJsonUtils.getString(option, "id"));
			answer.setText(ActivityJsonUtils.getString(option, "option"));
			answer.setRank(ActivityJsonUtils.getInt(option, "max"));
			answer.setIndex(ActivityJsonUtils.getInt(option, "min"));
			answer.setHint(ActivityJsonUtils.getString(option, "max_label"));
			answer.setLabel(ActivityJsonUtils.getString(option, "min_label"));
			ActivityJsonUtils.getString(option, "is_explanation_required");
			// Any value other than 0 marks the option visible.
			if (ActivityJsonUtils.getIntValue(option, "is_explanation_required") == 0) {
				answer.setVisible(false);
			} else
				answer.setVisible(true);
			answer.setIdentifier(ActivityJsonUtils.getString(option, "comment_label"));
			// bit_value is read with the plain accessor and parsed as a decimal integer. A missing
			// key throws JSONException, and a non-integer value throws NumberFormatException out
			// of parseActivity.
			String bitValue = option.get("bit_value").toString();
			answer.setOrder(Integer.parseInt(bitValue));
			answer.setPoints(ActivityJsonUtils.getInt(option, "points"));
			answer.setCorrect(ActivityJsonUtils.getBoolean(option, "is_correct_ans"));
			answer.setOptionImage(ActivityJsonUtils.getString(option, "optionImg"));
			options.add(answer);
		}
		 
		return options;
		
	}
     
	/**
	 * Compare grade names
	 */
	public class GradeNameComparator implements Comparator<TriviaAnswer> {

		@Override
		public int compare(TriviaAnswer answer1, TriviaAnswer answer2) {

			return compareGradeNames(answer1, answer2);

		}

		/**
		 * Orders grades by their key text with String.compareTo, which is case sensitive, so
		 * "Zinc" sorts before "apple". A null first argument always compares as smaller.
		 */
		public int compareGradeNames(TriviaAnswer answer1, TriviaAnswer answer2) {

			if (answer1 == null) {
				return -1;
			}

			if (answer2 == null) {
				return 1;
			}

			return answer1.getText().compareTo(answer2.getText());

		}
	}
	
	
	/**
	 * Integer.parseInt throws NumberFormatException on non-numeric input. A non-empty name from
	 * fromValue must match a QuestionType constant, or valueOf throws IllegalArgumentException.
	 * Only the four listed constants are returned; anything else yields null.
	 */
	private QuestionType parseQuestionType(String type){
		
		QuestionType quesType = null;
		
		
		String valueStr = QuestionType.fromValue(Integer.parseInt(type));
		if(!TextUtils.isEmpty(valueStr)) {
			QuestionType questionType = QuestionType.valueOf(valueStr);
			switch (questionType) {
			case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
				quesType = QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM;
				break;
			case Q_IMAGE_BASED_QUESTION:
				quesType = QuestionType.Q_IMAGE_BASED_QUESTION;
				break;
			case Q_ANSWER_CONTAINS_IMAGE:
				quesType = QuestionType.Q_ANSWER_CONTAINS_IMAGE;
				break;
			case Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER:
				quesType = QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER;
				break;
			default:
				break;
			}
		}
		
		return quesType;
	}
	
	
	/**
	 * Maps a type back to the numeric value sent as question_type. Types outside the four cases
	 * give 1. Slides built by parseActivity always carry one of the four.
	 */
	private int getQuestionTypeValue(QuestionType type){
		
		int typeValue = 1;
		
		switch (type) {
		case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
			typeValue= QuestionType.Q_SINGLE_SELECTION_WITHOUT_FREE_FORM.getValue();
			break;
		case Q_IMAGE_BASED_QUESTION:
			typeValue= QuestionType.Q_IMAGE_BASED_QUESTION.getValue();
			break;
		case Q_ANSWER_CONTAINS_IMAGE:
			typeValue= QuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue();
			break;
		case Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER:
			typeValue= QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER.getValue();
			break;
		default:
			break;
		}
		
		return typeValue;
	}
	
	/**
	 * Builds the submission and also stores the grade name, total score, grade explanation and
	 * JSON on the TriviaQuestion. If a JSONException cuts it short, the partly filled object is
	 * still returned and may lack keys such as grade or responses.
	 */
	public JSONObject toSubmissionJson(ActivityController ac) {
		JSONObject jsonObject = null;
		int totalScore = 0;
		String questionTagName = null;
		try {
			jsonObject = new JSONObject();
			jsonObject.put("activityId", ac.getActivityId());
			jsonObject.put("allUsersFlag", ac.getAllUsersFlag());
			jsonObject.put("appuid", AppState.getInstance().appUid);
			jsonObject.put("activityType", BKActivityTypes.ACTIVITY_TRIVIA.getValue());
			jsonObject.put("campaignId", ac.getCampaignId());
			
			JSONObject platform = new JSONObject();
			platform.put("platform", DeviceInfo.PLATFORM);
			platform.put("version", DeviceInfo.getOsVersion());
			platform.put("deviceName", DeviceInfo.getDeviceName());
			jsonObject.put("platform", platform);

            JSONArray responses = new JSONArray();

			TriviaQuestion triviaQuestion = ac.getTriviaQuestion();
			ArrayList<TriviaSlide> slides = triviaQuestion.getSlides();
			for (int i = 0; i < slides.size(); i++) {
				TriviaSlide slide = slides.get(i);
				ArrayList<TriviaOption> options = slide.getTriviaOptions();
				// For each slide, bitValue is the sum of the checked options' order values, so
				// checked orders 1 and 4 give 5. totalScore keeps adding the points of checked
				// options across all slides.
				int bitValue = 0;
				JSONObject questionData = new JSONObject();
				questionData.put("question_id", slide.getQuestionId());
				int questionType = getQuestionTypeValue(slide.getTriviaType());
				questionData.put("question_type", questionType);
				
				boolean answered = false;
				if(options != null){
					JSONArray optionsArray = new JSONArray();
					for (int j = 0; j < options.size(); j++) {
						JSONObject option = new JSONObject();
						TriviaOption triviaOption = options.get(j);
						if (triviaOption.isChecked()) {
							Integer points = triviaOption.getPoints();
							totalScore = totalScore + points;
							int optionBit = triviaOption.getOrder();
							bitValue = bitValue +optionBit;
							option.put("option_id", triviaOption.getId());
							optionsArray.put(option);
							answered = true;
						}
					}
					// Set whenever the slide has an options list, even with nothing checked, which
					// gives bit_value 0 and an empty response.
					questionData.put("bit_value", bitValue);
					questionData.put("response", optionsArray);
				}

				// A slide goes into responses when it is flagged answered or has a checked option;
				// otherwise it is left out entirely.
				if (slide.isAnswered() || answered) {
					responses.put(questionData);
				}
			}

			/* get grades from triviaQuestion */
			TriviaGrades grades = triviaQuestion.getGrades();
            String gradename = "";
            String gradeexplanation = "";
			/* grade the answer */

			ArrayList<TriviaAnswer> gradeOptions = grades.getGrades();
			// Ranges are inclusive and every grade is checked, so where ranges overlap the last
			// match in name order wins. With Gold 8–10 and Silver 5–8, a total of 8 picks Silver.
			for (TriviaAnswer answer : gradeOptions) {
				if (totalScore >= answer.getScore() && totalScore <= answer.getPosition()) {
					/* set the text */
					gradename = answer.getText();
                    gradeexplanation = answer.getExplanation();
				}
			}

			// With no matching grade, the TriviaQuestion records "NONE" while the submitted grade
			// field stays an empty string.
			questionTagName = TextUtils.isEmpty(gradename) ?"NONE" : gradename;

			triviaQuestion.setGradeName(questionTagName);
			triviaQuestion.setTotalScore(totalScore);
			triviaQuestion.setGradeExplanation(gradeexplanation);

			jsonObject.put("grade", gradename);

			jsonObject.put("total_score", totalScore);

			jsonObject.put("responses", responses);

			triviaQuestion.setJson(jsonObject);

			BKUtilLogger.showDebugLog("bk_test", "json object ===" + jsonObject.toString());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
