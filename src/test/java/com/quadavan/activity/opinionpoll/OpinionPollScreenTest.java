/*
 * Drives the opinion-poll screen under Robolectric through a CampaignRun harness. setUp starts
 * campaign poll1 and then shows the poll screen, and tearDown stops the run. Each test finds views
 * by type or text and taps them. The tests check three things: what the screen sent (the recorded
 * response and act status), how it draws the counts the backend replied with, and which lifecycle
 * calls the harness records when the poll is closed early.
 */
package com.quadavan.activity.opinionpoll;

import static com.quadavan.activity.CampaignRun.find;
import static com.quadavan.activity.CampaignRun.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activity.opinionpoll.Views.BKOpinionGraphView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionOptionsListRow;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The stand-in's poll campaign (stubs/backend-data/activities/poll-format.json), asked for with
 * QuadaVan.getActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class OpinionPollScreenTest {

    /**
     * JUnit builds a new test instance for every test method, so each test gets its own harness
     * and nothing carries over between tests.
     */
    private final CampaignRun run = new CampaignRun();
    private ActivityController<BKActivity> screen;

    @Before
    public void setUp() throws Exception {
        // The campaign is started before the screen is shown. The id given here is the one the
        // later response and actStatus lookups use.
        run.start("poll1", null);
        screen = run.show(BKActivityTypes.ACTIVITY_OPINION_POLL, "poll", BKActivity.class);
    }

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void voteReachesTheBackendAndItsCountsAreDrawnAsThePollSays() throws Exception {
        ViewGroup root = (ViewGroup) screen.get().getWindow().getDecorView();
        // The Vote button has no id lookup here and is found by its text. get() throws if no
        // button reads Vote, which fails the test at once.
        Button vote = findAll(root, Button.class).stream().filter(b -> "Vote".contentEquals(b.getText())).findFirst().get();
        // nothing chosen yet: Vote does nothing
        vote.performClick();
        // Idling lets any posted work run, so the null check below proves the empty vote did
        // nothing rather than that nothing had run yet.
        CampaignRun.idle(100);
        assertNull(find(root, BKOpinionGraphView.class));

        List<BKOpinionOptionsListRow> rows = findAll(root, BKOpinionOptionsListRow.class);
        // The second row (index 1) is the option picked below. Its checkable view is the first
        // child of the row's first child.
        assertEquals(3, rows.size());
        ((ViewGroup) rows.get(1).getChildAt(0)).getChildAt(0).performClick();
        CampaignRun.idle(100);
        vote.performClick();
        // The vote's round trip completes asynchronously, so the test polls until the graph view
        // appears instead of idling a fixed time.
        CampaignRun.await(() -> find(root, BKOpinionGraphView.class) != null);

        JSONObject sent = run.response("poll1");
        assertEquals(3, sent.getInt("activityType"));
        assertEquals("odi", sent.getJSONObject("responses").getString("opinion_id"));
        // Status 1 is what the harness records after a submitted answer. The close test waits for
        // 2 instead.
        assertEquals(1, run.actStatus("poll1"));

        // a pie, as the poll says, with the counts the backend replied: 10, 5 + this vote, 4
        BKOpinionGraphView graph = find(root, BKOpinionGraphView.class);
        assertNotNull(find(graph, BKOpinionPollPieView.class));
        assertNull(find(graph, BKOpinionPollBarView.class));
        GridView legend = find(graph, GridView.class);
        // The counts after the vote are 10, 6 and 4, which total 20. That gives 10/20 = 50%, 6/20
        // = 30% and 4/20 = 20%, in option order.
        assertEquals("T20 (50%)", legend.getAdapter().getItem(0));
        assertEquals("ODI (30%)", legend.getAdapter().getItem(1));
        assertEquals("Test (20%)", legend.getAdapter().getItem(2));
        // After voting, the same button changes its text. Tapping it again finishes the screen.
        assertEquals("Thanks for voting!", vote.getText().toString());

        vote.performClick();
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void aLongOptionStopsBesideItsCheckbox() {
        BKOpinionOptionsListRow row = find(screen.get().getWindow().getDecorView(), BKOpinionOptionsListRow.class);
        TextView label = find(row, TextViewOpenSansRegular.class);
        // The text is repeated eight times so it is far wider than the row. The idle that follows
        // lets layout run before the widths are read.
        label.setText("Test cricket, five days in whites with a red ball ".repeat(8));
        CampaignRun.idle(100);
        // The width check keeps a label collapsed to nothing from passing the edge comparison on
        // its own.
        assertTrue(label.getWidth() > 0 && label.getRight() <= find(row, CheckBox.class).getLeft());
    }

    @Test
    public void closingThePollRecordsItSkippedAndTellsTheCallback() throws Exception {
        screen.get().findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        assertTrue(screen.get().isFinishing());
        // Robolectric runs no lifecycle on finish by itself, so pause, stop and destroy are driven
        // by hand to reach the destroyed callback.
        screen.pause().stop().destroy();
        // The calls list must hold exactly these two entries, in this order.
        assertEquals(List.of("created ACTIVITY_OPINION_POLL", "destroyed ACTIVITY_OPINION_POLL"), run.calls);
        // The skipped status is written asynchronously, so it is awaited after the lifecycle has
        // run.
        CampaignRun.await(() -> run.actStatus("poll1") == 2);
    }
}
