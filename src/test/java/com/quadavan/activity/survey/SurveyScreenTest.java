/*
 * Walks the survey screen page by page on a fixed screen size, from the intro through one pager
 * page per question to the thank-you, and checks the answers recorded for the backend. The page
 * helper finds a page by its laid-out left edge, so it needs the pager laid out with every page as
 * wide as the pager. click idles after each tap so paging and posted work settle first. The second
 * test calls the options grid's adapter directly with a recycled row to check that each option
 * keeps its own explanation text.
 */
package com.quadavan.activity.survey;

import static com.quadavan.activity.CampaignRun.find;
import static com.quadavan.activity.CampaignRun.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activity.survey.views.BKSurveyFreeTextResponseView;
import com.quadavan.activity.survey.views.BKSurveyMultipleSliderView;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseView;
import com.quadavan.activity.survey.views.BKSurveyRatingResponseView;
import com.quadavan.activity.survey.views.BKSurveySingleRatingResponseView;
import com.quadavan.activity.survey.views.BKSurveySliderRatingView;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The stand-in's survey campaign (stubs/backend-data/activities/survey-quick.json), asked for with
 * QuadaVan.getActivity and answered page by page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class SurveyScreenTest {

    private final CampaignRun run = new CampaignRun();
    /**
     * screen and pager are set inside each test before click and page use them, and both helpers
     * throw NullPointerException without them.
     */
    private BKActivity screen;
    private BKUIViewPager pager;

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The 100 ms idle lets the page change and any posted work finish before the next assertion.
     */
    private void click(int id) {
        screen.findViewById(id).performClick();
        CampaignRun.idle(100);
    }

    /** The view of the pager's page at index, once laid out. */
    private View page(int index) {
        // Page n sits at left = n × pager width, so page 2 starts at twice the width. The method
        // returns null before layout, or if no page is there.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == index * pager.getWidth()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends a full tap, DOWN then UP at the same x with y = 1, for views that act on the release.
     */
    private static void touch(View view, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 1, 0));
    }

    /**
     * Returns null when the question was not sent, which makes the caller's next call throw and
     * fail the test.
     */
    private static JSONObject answer(JSONArray responses, String questionId) throws Exception {
        for (int i = 0; i < responses.length(); i++) {
            if (responses.getJSONObject(i).getString("question_id").equals(questionId)) {
                return responses.getJSONObject(i);
            }
        }
        return null;
    }

    @Test
    public void surveyShowsEachQuestionTypeOnItsPageAndSendsTheAnswers() throws Exception {
        run.start("survey1", null);
        screen = run.show(BKActivityTypes.ACTIVITY_SURVEY, "survey", BKActivity.class).get();
        View root = screen.getWindow().getDecorView();
        // getText returns a CharSequence, hence contentEquals rather than equals.
        assertTrue(findAll(root, TextView.class).stream().anyMatch(t -> "A few questions about Cricket Clash".contentEquals(t.getText())));
        click(R.id.SURVEY_BUTTON_CONTINUE);
        pager = find(root, BKUIViewPager.class);
        // There are 11 pages, one for each question in the file.
        assertEquals(11, pager.getAdapter().getCount());

        // the first question is required: Next stays until it is answered
        click(R.id.SURVEY_BUTTON_NEXT_LAYOUT);
        // The Next tap on an empty required question leaves the pager on page 0.
        assertEquals(0, pager.getCurrentItem());
        find(page(0), EditText.class).setText("Great bowling");
        click(R.id.SURVEY_BUTTON_NEXT_LAYOUT);
        assertEquals(1, pager.getCurrentItem());

        // The expected view class for each page index. One view class serves several question
        // types.
        Class<?>[] pages = {BKSurveyFreeTextResponseView.class, BKSurveyOptionsResponseView.class, BKSurveyOptionsResponseView.class,
                BKSurveySingleRatingResponseView.class, BKSurveyOptionsResponseView.class, BKSurveyOptionsResponseView.class,
                BKSurveyRatingResponseView.class, BKSurveySingleRatingResponseView.class, BKSurveyRatingResponseView.class,
                BKSurveyMultipleSliderView.class, BKSurveySliderRatingView.class};
        int slider = -1;
        // The loop starts at 1 because page 0 was answered above, and each pass ends with a Next
        // tap.
        for (int i = 1; i < pages.length; i++) {
            View page = page(i);
            assertEquals(pages[i], page.getClass());
            if (i == 1) {
                // "Quick match", with its own explanation box
                BKSurveyOptionsResponseRow row = findAll(page, BKSurveyOptionsResponseRow.class).get(1);
                ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
                CampaignRun.idle(100);
                find(row, EditText.class).setText("Short games");
            } else if (i == 3) {
                BKUIAbsRatingBar stars = find(page, BKUIAbsRatingBar.class);
                // 0.7 of a five-star bar is 3.5 stars, inside the fourth star, so q4 is sent as 4
                // below.
                touch(stars, stars.getWidth() * 0.7f);
            } else if (i == 10) {
                SeekBar bar = find(page, SeekBar.class);
                touch(bar, bar.getWidth() * 0.5f);
                // The progress is read back rather than predicted, because what a halfway touch
                // gives depends on the bar's range.
                slider = bar.getProgress();
            }
            // On the last page this same button submits instead of moving on.
            click(R.id.SURVEY_SUBMIT_BUTTON_NEXT);
        }

        // the last Next submits: thank-you, then the answers reach the backend
        assertTrue(findAll(root, TextView.class).stream().anyMatch(t -> "Thanks for your answers!".contentEquals(t.getText())));
        CampaignRun.await(() -> run.response("survey1") != null);
        JSONArray responses = run.response("survey1").getJSONArray("responses");
        assertEquals("Great bowling", answer(responses, "q1").getString("explanation"));
        JSONObject choice = answer(responses, "q2");
        assertEquals(2, choice.getInt("question_type"));
        assertEquals("o2", choice.getJSONArray("response").getJSONObject(0).getString("option_id"));
        assertEquals("Short games", choice.getJSONArray("response").getJSONObject(0).getString("explanation"));
        assertEquals(4, answer(responses, "q4").getJSONArray("response").getJSONObject(0).getInt("explanation"));
        assertEquals(slider, answer(responses, "q11").getJSONArray("response").getJSONObject(0).getInt("explanation"));
        // Four answers: q1, q2, q4 and q11. Questions not touched in the loop are not sent.
        assertEquals(4, responses.length());
        assertEquals(1, run.actStatus("survey1"));

        // The screen finishes only after the thank-you has shown for a while, hence the
        // three-second idle.
        CampaignRun.idle(3000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void recycledOptionRowKeepsEachOptionsOwnText() throws Exception {
        run.start("survey1", null);
        screen = run.show(BKActivityTypes.ACTIVITY_SURVEY, "survey", BKActivity.class).get();
        click(R.id.SURVEY_BUTTON_CONTINUE);
        pager = find(screen.getWindow().getDecorView(), BKUIViewPager.class);
        find(page(0), EditText.class).setText("Great bowling");
        click(R.id.SURVEY_BUTTON_NEXT_LAYOUT);
        GridView grid = find(page(1), GridView.class);
        BKSurveyOptionsResponseRow row = findAll(page(1), BKSurveyOptionsResponseRow.class).get(1);
        ((ViewGroup) row.getChildAt(0)).getChildAt(0).performClick();
        EditText why = find(row, EditText.class);
        why.setText("Short games");

        // the grid hands the "Quick match" row to "Career", text is typed there, and the row comes back
        grid.getAdapter().getView(0, row, grid);
        why.setText("Career mode");
        grid.getAdapter().getView(1, row, grid);
        // why is the same EditText throughout. Back on option 1 it must show that option's text
        // again, not the text typed while bound to option 0.
        assertEquals("Short games", why.getText().toString());
    }
}
