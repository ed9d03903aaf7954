/*
 * Plays the trivia screen of campaign trivia1 and checks the marking colours, the running score,
 * the submitted score and grade, the leaderboard and the results graph. Screens are opened either
 * through the harness or by opening BKActivity directly with a parsed ActivityController in its
 * intent bundle. Options are tapped through each grid row's children and the flow buttons are
 * tapped 100 ms apart, then 1 s is idled so each answer's reveal finishes before the next
 * assertion. Two classes are named ActivityController here, so the app's is written fully
 * qualified.
 */
package com.quadavan.activity.trivia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.trivia.views.BKTriviaGraphView;
import com.quadavan.activity.trivia.views.BKTriviaLeaderboardView;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseImageRow;
import com.quadavan.activity.trivia.views.BKTriviaOptionsResponseView;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.TriviaActivityParser;
import com.quadavan.inbox.InboxManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TriviaScreenTest {
    private static final String Q1 = "How many balls are there in an over?";
    private final CampaignRun run = new CampaignRun();
    /**
     * Each test sets root before any helper runs, since every helper searches from it.
     */
    private View root;

    @After
    public void tearDown() {
        run.stop();
    }

    private void start() throws Exception {
        // start is given a shuttle.png path in trivia1's inbox folder.
        run.start("trivia1", new File(InboxManager.getInboxFilePath(run.app, "trivia1"), "shuttle.png"));
    }

    /**
     * Collects texts in view traversal order, empty ones included. The leaderboard check relies on
     * that order.
     */
    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView text : CampaignRun.findAll(root, TextView.class)) {
            texts.add(text.getText().toString());
        }
        return texts;
    }

    /**
     * Finds the options page by its question text and returns null when no page shows it.
     */
    private View page(String question) {
        for (BKTriviaOptionsResponseView page : CampaignRun.findAll(root, BKTriviaOptionsResponseView.class)) {
            if (texts(page).contains(question)) {
                return page;
            }
        }
        return null;
    }

    /** Taps option i of the question and goes on with the buttons, tapped 100 ms apart. */
    private void answer(String question, int i, int... buttons) {
        // getChildAt counts the grid's visible children, so index i is option i only while every
        // option is on screen.
        View option = CampaignRun.find(page(question), GridView.class).getChildAt(i);
        ((ViewGroup) ((ViewGroup) option).getChildAt(0)).getChildAt(0).performClick();
        for (int button : buttons) {
            root.findViewById(button).performClick();
            CampaignRun.idle(100);
        }
        CampaignRun.idle(1000);
    }

    private int rowColour(int option) {
        View row = CampaignRun.find(page(Q1), GridView.class).getChildAt(option);
        // The cast throws ClassCastException if the row's background is not a plain ColorDrawable.
        return ((ColorDrawable) CampaignRun.find(row, RelativeLayout.class).getBackground()).getColor();
    }

    private static String triviaData() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/backend-data/files/trivia1/trivia.txt")), StandardCharsets.UTF_8);
    }

    private static com.quadavan.activitymanager.ActivityController parse(String data) throws Exception {
        // The data is wrapped under data with activityType 4, the envelope the parser reads.
        return new TriviaActivityParser("{\"activityType\":\"4\",\"data\":" + data + "}").parseActivity();
    }

    private BKActivity open(com.quadavan.activitymanager.ActivityController ac) {
        Bundle bundle = new Bundle();
        bundle.putInt("ActivityType", BKActivityTypes.ACTIVITY_TRIVIA.getValue());
        bundle.putSerializable("activity", ac);
        // The ActivityController goes into the bundle as a Serializable, and setup runs create,
        // start and resume.
        return Robolectric.buildActivity(BKActivity.class, new Intent(run.app, BKActivity.class).putExtra("bundle", bundle)).setup().get();
    }

    private String score() {
        return ((TextView) root.findViewById(R.id.TRIVIA_SCORE_VIEW)).getText().toString();
    }

    @Test
    public void answersAreMarkedAndTheScoreAndGradeReachTheBackendAndTheLeaderboard() throws Exception {
        start();
        BKActivity screen = run.show(BKActivityTypes.ACTIVITY_TRIVIA, "quiz", BKActivity.class).get();
        root = screen.getWindow().getDecorView();
        // The maximum of 30 is shown before any answer.
        assertEquals("Score:0/30", score());
        // a wrong answer: it shows in the wrong colour and the right one in the right colour
        answer(Q1, 1, R.id.TRIVIA_BUTTON_NEXT_LAYOUT);
        assertEquals(Color.parseColor("#C62828"), rowColour(1));
        // Option 1 was picked and is wrong, so it takes the wrong colour while the correct option
        // 0 takes the right colour.
        assertEquals(Color.parseColor("#2E7D32"), rowColour(0));
        // the question with its image, answered right; Next tapped again while the answer shows
        View second = page("Which ground is this?");
        assertNotNull(CampaignRun.find(second, ImageView.class).getDrawable());
        // Next is tapped a second time while the answer shows, and the score must still rise only
        // once, to 10.
        answer("Which ground is this?", 0, R.id.TRIVIA_SUBMIT_BUTTON_NEXT, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
        assertEquals("Score:10/30", score());
        // answers that are images
        assertEquals(2, CampaignRun.findAll(page("Pick the cricket ball"), BKTriviaOptionsResponseImageRow.class).size());
        answer("Pick the cricket ball", 0, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
        CampaignRun.idle(1000);

        CampaignRun.await(() -> run.response("trivia1") != null && CampaignRun.find(root, BKTriviaLeaderboardView.class) != null);
        JSONObject sent = run.response("trivia1");
        // 0 for the wrong answer, then 10 after the second question and 20 after the third.
        assertEquals(20, sent.getInt("total_score"));
        assertEquals("B", sent.getString("grade"));
        // The first response records option o2, the wrong option picked at index 1.
        assertEquals("o2", sent.getJSONArray("responses").getJSONObject(0).getJSONArray("response").getJSONObject(0).getString("option_id"));
        assertEquals(3, sent.getJSONArray("responses").length());
        assertEquals(1, run.actStatus("trivia1"));
        View board = CampaignRun.find(root, BKTriviaLeaderboardView.class);
        List<String> boardTexts = texts(board);
        assertTrue(boardTexts.containsAll(List.of("20", "B", "GRADE - A", "GRADE - B", "GRADE - C")));
        // the grade's score range, and the player counted once among those with the grade
        assertEquals(List.of("GRADE - B", "Score 10 to 29", "1"), boardTexts.subList(boardTexts.indexOf("GRADE - B"), boardTexts.indexOf("GRADE - B") + 3));
        CampaignRun.find(board, Button.class).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQuestionWithNoRightOptionIsAnsweredAndMarkedWrong() throws Exception {
        // Every option is made incorrect, so picking option 0 must still be accepted and marked
        // wrong.
        root = open(parse(triviaData().replace("\"is_correct_ans\":true", "\"is_correct_ans\":false"))).getWindow().getDecorView();
        answer(Q1, 0, R.id.TRIVIA_BUTTON_NEXT_LAYOUT);
        assertEquals(Color.parseColor("#C62828"), rowColour(0));
    }

    @Test
    public void picturesSharedByTwoQuestionsAllShowAndAnAnswerTakenBackLeavesNoMark() throws Exception {
        start();
        JSONObject data = new JSONObject(triviaData());
        JSONArray questions = data.getJSONArray("questions");
        // the first two questions offer the same two pictures, both built and loading at once
        questions.put(0, new JSONObject(questions.get(2).toString().replace("the cricket ball", "the shuttlecock"))).put(1, questions.get(2));
        com.quadavan.activitymanager.ActivityController ac = parse(data.toString());
        root = open(ac).getWindow().getDecorView();
        List<BKTriviaOptionsResponseImageRow> rows = CampaignRun.findAll(root, BKTriviaOptionsResponseImageRow.class);
        assertEquals(4, rows.size());
        // Pictures load asynchronously, so the test waits until every image row has a background.
        CampaignRun.await(() -> rows.stream().allMatch(row -> CampaignRun.find(row, ImageView.class).getBackground() != null));
        // the state saved as the screen goes to the background leaves the pictures out, and builds the screen again
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        new ObjectOutputStream(saved).writeObject(ac);
        // root still points at the first screen, so the answers below go there. The reopened
        // screen only has to build from the deserialized controller.
        open((com.quadavan.activitymanager.ActivityController) new ObjectInputStream(new ByteArrayInputStream(saved.toByteArray())).readObject());
        // Next and at once Previous: the answer is taken back and its highlight with it
        answer("Pick the shuttlecock", 1, R.id.TRIVIA_BUTTON_NEXT_LAYOUT);
        // Previous follows Next at once, so the answer to the cricket-ball question is taken back.
        answer("Pick the cricket ball", 0, R.id.TRIVIA_SUBMIT_BUTTON_NEXT, R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS);
        View row = CampaignRun.find(page("Pick the cricket ball"), GridView.class).getChildAt(0);
        // With the answer taken back, the row's first child is transparent again.
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) ((ViewGroup) row).getChildAt(0).getBackground()).getColor());
    }

    @Test
    public void closingEarlyRecordsASkipAndTheAppHearsOfIt() throws Exception {
        start();
        ActivityController<BKActivity> controller = run.show(BKActivityTypes.ACTIVITY_TRIVIA, "quiz", BKActivity.class);
        controller.get().findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        // Lifecycle driven by hand so the destroyed call is recorded.
        controller.pause().stop().destroy();
        CampaignRun.await(() -> run.actStatus("trivia1") == 2);
        assertEquals(List.of("created ACTIVITY_TRIVIA", "destroyed ACTIVITY_TRIVIA"), run.calls);
        // An early close sends no response to the backend.
        assertTrue(run.backend.getResponses().isEmpty());
    }

    @Test
    public void gradesAreShownAsTheGraphTheTriviaAsksFor() throws Exception {
        com.quadavan.activitymanager.ActivityController ac = parse(triviaData()
                .replace("tabular_form", "bar_graph").replace("\"description\":\"\"", "\"description\":\"Three questions\""));
        ac.getTriviaQuestion().getSlides().get(0).getTriviaOptions().get(0).setChecked(true);
        // The returned JSON is discarded. With option 0 of the first question checked, the graph
        // below shows score 10 and grade B.
        new TriviaActivityParser().toSubmissionJson(ac);
        // answered, and its questions not shown in this screen: it opens on its results
        ac.getTriviaQuestion().setAnswered(true);
        BKActivity screen = open(ac);
        BKTriviaGraphView graph = CampaignRun.find(screen.getWindow().getDecorView(), BKTriviaGraphView.class);
        assertNotNull(CampaignRun.find(graph, BKOpinionPollBarView.class));
        // The graph's texts, in order, are the score and grade labels with their values and the
        // Submit button.
        assertEquals(List.of("Your Score : ", "10", "Your Grade : ", "B", "Submit"), texts(graph));
        CampaignRun.find(graph, Button.class).performClick();
        assertTrue(screen.isFinishing());
    }
}
