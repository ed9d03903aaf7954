/*
 * Feeds TriviaActivityParser a small trivia built inline, with question types 3, 7 and 12 and a
 * grade table given per call. It checks the parsed maximum score and the score and grade that
 * toSubmissionJson works out from the checked options.
 */
package com.quadavan.activity.trivia;

import static org.junit.Assert.assertEquals;

import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.apirequests.TriviaActivityParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TriviaActivityParserTest {

    /**
     * Builds one question with a single option, marked correct and worth the given points.
     */
    static String question(String type, int points) {
        return "{\"questionId\":\"q" + type + "\",\"questionType\":\"" + type + "\",\"optionSet\":{\"options\":["
                + "{\"id\":\"a\",\"points\":" + points + ",\"is_correct_ans\":true,\"bit_value\":1}]}}";
    }

    /**
     * The questions are worth 10, 50 and 20 points, and the grades JSON is inserted as given.
     */
    static ActivityController parse(String grades) throws Exception {
        return new TriviaActivityParser("{\"activityType\":\"4\",\"data\":{\"id\":\"t1\",\"questions\":["
                + question("3", 10) + "," + question("7", 50) + "," + question("12", 20) + "],\"grades\":" + grades + "}}").parseActivity();
    }

    @Test
    public void scoreAndGradeFollowTheCheckedOptionsAndTheGradeRanges() throws Exception {
        // where ranges overlap, the grade whose name sorts last wins
        ActivityController ac = parse("{\"B\":{\"min\":5,\"max\":20},\"A\":{\"min\":10,\"max\":20}}");
        TriviaQuestion trivia = ac.getTriviaQuestion();
        // the unknown question type 7 is dropped; the limit sums each question's best points
        assertEquals(2, trivia.getSlides().size());
        // 10 + 20 = 30. The 50 points of the dropped type-7 question are not counted.
        assertEquals(30, trivia.getMaxScore());
        trivia.getSlides().get(0).getTriviaOptions().get(0).setChecked(true);
        JSONObject submission = new TriviaActivityParser().toSubmissionJson(ac);
        assertEquals(10, submission.getInt("total_score"));
        assertEquals("B", submission.getString("grade"));
        // the unanswered question is left out
        assertEquals(1, submission.getJSONArray("responses").length());

        // Nothing is checked, so the score of 0 is below A's minimum of 1. No grade matches: the
        // submission carries an empty grade and the trivia reports NONE.
        ac = parse("{\"A\":{\"min\":1,\"max\":20}}");
        submission = new TriviaActivityParser().toSubmissionJson(ac);
        assertEquals("", submission.getString("grade"));
        assertEquals("NONE", ac.getTriviaQuestion().getGradeName());
    }
}
