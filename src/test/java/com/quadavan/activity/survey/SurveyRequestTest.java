/*
 * Checks SurveyRequest in both directions. parseSurvey turns the survey campaign file into
 * questions and options, and toJson turns answers set on those objects back into a request body.
 * The campaign helper wraps the file's JSON under data with an activityType. The test then appends
 * a question of an unknown type to see it dropped, and sets answers the way the views store them
 * before building the response.
 */
package com.quadavan.activity.survey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.apirequests.SurveyRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SurveyRequestTest {

    /**
     * The stand-in's survey campaign, wrapped the way the presenter hands it to the parser.
     */
    static JSONObject campaign(String file, String type) throws Exception {
        // The path is relative to the working directory, so readAllBytes throws unless the test
        // runs from the project root.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/backend-data/activities/" + file))));
        return new JSONObject().put("activityType", type).put("data", data);
    }

    @Test
    public void parsedSurveyFeedsTheViewsAndItsAnswersMakeTheResponse() throws Exception {
        JSONObject json = campaign("survey-quick.json", "1");
        // Code 12 lies outside the known codes 1 to 11.
        json.getJSONObject("data").getJSONArray("questions").put(new JSONObject("{\"questionId\":\"x\",\"questionType\":\"12\"}"));
        ActivityController data = new SurveyRequest(json.toString()).parseSurvey();
        ArrayList<SurveyQuestion> questions = data.getSurvey().getQuestions();
        // every code 1..11 gives its type; an unknown code drops the question
        assertEquals(11, questions.size());
        for (int i = 0; i < 11; i++) {
            // Codes equal index + 1, which also proves the questions keep the file's order after
            // the drop.
            assertEquals(i + 1, questions.get(i).getType().getCode());
        }
        assertEquals(SurveyTypes.QuestionType.Q_TEXT, questions.get(0).getType());
        assertEquals(SurveyTypes.QuestionType.Q_SLIDER_RATING, questions.get(10).getType());

        SurveyQuestion text = questions.get(0);
        assertEquals("What do you like most?", text.getSubtitle());
        // A free-text question starts with an empty title. Its answer is later stored in the title
        // and sent as explanation.
        assertEquals("", text.getTitle());
        assertEquals(1, text.getPosition());
        assertEquals(0, questions.get(2).getPosition());
        SurveyOption why = questions.get(1).getOptions().get(1);
        assertTrue(why.isVisible());
        assertEquals("Why?", why.getIdentifier());
        assertEquals("Anything else?", questions.get(1).getHint());
        SurveyQuestion rating = questions.get(3);
        assertTrue(rating.isSkippable());
        assertEquals(2, rating.duration);
        assertEquals("What went wrong?", rating.getPrompt());
        SurveyOption slider = questions.get(9).getOptions().get(0);
        // The slider runs from index 1 to rank 10, with a label at one end and a hint at the
        // other.
        assertEquals(1, slider.getIndex());
        assertEquals(10, slider.getRank());
        assertEquals("Not at all", slider.getLabel());
        assertEquals("Fully", slider.getHint());

        // answers as the views store them
        text.setTitle("Great");
        why.setChecked(true);
        why.setAltText("Because");
        rating.getOptions().get(0).setChecked(true);
        // The weight set here is sent as the rating answer's explanation, giving 4 in the request.
        rating.getOptions().get(0).setWeight(4);
        questions.get(4).getOptions().get(0).setChecked(true);
        questions.get(4).getOptions().get(2).setChecked(true);

        // toJson is called on a new SurveyRequest, so it works from data alone and not from the
        // parsing instance.
        JSONObject request = new SurveyRequest().toJson(data);
        assertEquals("survey1", request.getString("activityId"));
        assertEquals(1, request.getInt("activityType"));
        JSONArray responses = request.getJSONArray("responses");
        // the required question and the answered ones; unanswered optional questions are left out
        assertEquals(4, responses.length());
        assertEquals("q1", responses.getJSONObject(0).getString("question_id"));
        assertEquals(1, responses.getJSONObject(0).getInt("question_type"));
        assertEquals("Great", responses.getJSONObject(0).getString("explanation"));
        JSONObject choice = responses.getJSONObject(1).getJSONArray("response").getJSONObject(0);
        // Only the second option is checked, giving 2, which fits one bit 2^i per checked option
        // i.
        assertEquals(2, responses.getJSONObject(1).getInt("bit_value"));
        assertEquals("o2", choice.getString("option_id"));
        assertEquals("Because", choice.getString("explanation"));
        assertEquals(4, responses.getJSONObject(2).getJSONArray("response").getJSONObject(0).getInt("explanation"));
        // Options 0 and 2 are checked: 2^0 + 2^2 = 5.
        assertEquals(5, responses.getJSONObject(3).getInt("bit_value"));
        assertEquals(2, responses.getJSONObject(3).getJSONArray("response").length());
    }
}
