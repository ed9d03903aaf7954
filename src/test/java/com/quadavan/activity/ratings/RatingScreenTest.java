/*
 * Exercises the ratings screen in four campaign variants (star, like, slider and emoji) and checks
 * the responses the harness records for each. The show helper starts and then shows a campaign.
 * The tap helper reaches a rating bar with a touch at a fraction of its width, and sent waits for
 * the response and unwraps it. The tests cover four paths: the feedback prompt after a low star
 * rating, the store prompt for a like, a slider rating sent without feedback, and an early close
 * that sends nothing.
 */
package com.quadavan.activity.ratings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RatingScreenTest {

    private final CampaignRun run = new CampaignRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * The id serves both as the campaign id for start and as the screen key for show, so both
     * calls must agree on it.
     */
    private ActivityController<BKActivity> show(String id) throws Exception {
        run.start(id, null);
        return run.show(BKActivityTypes.ACTIVITY_RATINGS, id, BKActivity.class);
    }

    /**
     * The wait comes first because the response arrives asynchronously. Only then are the
     * completed status (1) and the responses object checked, and getJSONObject throws if that
     * object is missing.
     */
    private JSONObject sent(String id) throws Exception {
        CampaignRun.await(() -> run.response(id) != null);
        assertEquals(1, run.actStatus(id));
        return run.response(id).getJSONObject("responses");
    }

    /**
     * Sends only an ACTION_DOWN, at y = 1 and x = fraction × width. On a view with zero width
     * every tap lands at x = 0.
     */
    private static void tap(View view, float fraction) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, view.getWidth() * fraction, 1, 0));
    }

    @Test
    public void lowStarRatingAsksForFeedbackAndBothReachTheBackend() throws Exception {
        BKActivity screen = show("rate-star").get();
        View root = screen.getWindow().getDecorView();
        // the second of five stars; below the store's minimum of 4, so feedback is asked for
        tap(CampaignRun.find(root, BKUIAbsRatingBar.class), 0.3f);
        root.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        // The first submit only brings up the feedback box. After the idle, the text is typed and
        // the second submit sends the rating and the feedback together.
        CampaignRun.idle(1000);
        CampaignRun.find(root, EditText.class).setText("More grounds");
        root.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        JSONObject responses = sent("rate-star");
        assertEquals(2, responses.getInt("rating_value"));
        assertEquals("More grounds", responses.getString("rating_feedback"));
        // rating_type is 1 for stars here, 2 for the like and 3 for the slider in the tests below.
        assertEquals(1, responses.getInt("rating_type"));
        // The screen finishes only after a delay, so two seconds are idled before the check.
        CampaignRun.idle(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLikeIsOfferedTheStoreAndYesOpensIt() throws Exception {
        BKActivity screen = show("rate-like").get();
        View root = screen.getWindow().getDecorView();
        // The like option is looked up by the literal id 200, which is not a resource id.
        root.findViewById(200).performClick();
        root.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.RATING_YES_NO_VIEW).getVisibility());
        // A visible yes/no view and no EditText show that a like leads to the store question
        // rather than to a feedback box.
        assertNull(CampaignRun.find(root, EditText.class));
        root.findViewById(R.id.RATING_BUTTON_REDIRECTION_YES).performClick();
        assertTrue(screen.isFinishing());
        // The intent the Yes tap started must carry the store URI built from this app's package
        // name.
        Intent store = shadowOf(run.app).getNextStartedActivity();
        assertEquals("market://details?id=" + run.app.getPackageName(), store.getDataString());
        JSONObject responses = sent("rate-like");
        // The expected value is read from the RATING_LIKE enum rather than written as a literal,
        // so the two cannot drift apart.
        assertEquals(RatingConstants.RatingAction.RATING_LIKE.getValue(), responses.getInt("rating_value"));
        assertEquals(2, responses.getInt("rating_type"));
    }

    @Test
    public void yesOnADeviceWithNeitherStoreNorBrowserStillFinishes() throws Exception {
        BKActivity screen = show("rate-like").get();
        View root = screen.getWindow().getDecorView();
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves. The Yes tap must still end with the screen finishing.
        shadowOf(run.app).checkActivities(true);
        root.findViewById(200).performClick();
        root.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        root.findViewById(R.id.RATING_BUTTON_REDIRECTION_YES).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aSliderRatingAboveTheFeedbackRateIsThankedAtOnce() throws Exception {
        BKActivity screen = show("rate-slider").get();
        View root = screen.getWindow().getDecorView();
        SeekBar slider = CampaignRun.find(root, SeekBar.class);
        slider.setProgress(8);
        // setProgress does not call onStopTrackingTouch, so the listener is fired by hand.
        // Progress 8 is then sent as rating 9.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        root.findViewById(R.id.RATING_BUTTON_SUBMIT_RATING).performClick();
        JSONObject responses = sent("rate-slider");
        assertEquals(9, responses.getInt("rating_value"));
        // Above the feedback rate no box is shown, so the feedback is sent as an empty string.
        assertEquals("", responses.getString("rating_feedback"));
        assertEquals(3, responses.getInt("rating_type"));
        CampaignRun.idle(2000);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void closingEarlyRecordsASkipAndTheAppHearsOfIt() throws Exception {
        ActivityController<BKActivity> controller = show("rate-emoji");
        View root = controller.get().getWindow().getDecorView();
        // Finding the emoji bar confirms the emoji variant loaded before the close button is
        // tapped.
        assertNotNull(CampaignRun.find(root, BKUIEmojiBar.class));
        root.findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        CampaignRun.await(() -> run.actStatus("rate-emoji") == 2);
        // The harness records the campaign's events in order, and this test pins the sequence an
        // early close produces.
        assertEquals(List.of(4, 5, 7), run.events("rate-emoji"));
        assertEquals(List.of("created ACTIVITY_RATINGS", "destroyed ACTIVITY_RATINGS"), run.calls);
        // Closing records only the skip: no response reaches the backend.
        assertTrue(run.backend.getResponses().isEmpty());
    }
}
