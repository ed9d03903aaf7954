package com.quadavan.activitymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.SdkState;
import com.quadavan.StartedApp;
import com.quadavan.activity.CampaignRun;
import com.quadavan.inbox.InboxManager;
import com.quadavan.inbox.pojos.InboxActivity;
import com.quadavan.networking.StandInRule;
import com.quadavan.unity.BkUnityUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stored campaigns (stubs/backend-data) reach the screen through QuadaVan.getActivity and
 * BkUnityUtil, and closing the screen frees the presenter for the next request.
 */
@RunWith(RobolectricTestRunner.class)
public class BKActivityTest {

    /**
     * Field initialisers run in declaration order, so started must stay above app and qv, which
     * read from it during construction.
     */
    @Rule
    public StartedApp started = new StartedApp();
    private final Application app = started.app;
    private final QuadaVan qv = started.qv;
    private final CampaignRun.Recorder callback = new CampaignRun.Recorder();
    /**
     * This is the recorder's own list, so it sees every callback.
     */
    private final List<String> calls = callback.calls;

    /**
     * Waits for the presenter to start BKActivity and returns its Intent.
     */
    private Intent started() throws Exception {
        // Peeking does not consume the intent. The get below does, so the next call sees the
        // following start.
        SdkState.await(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(BKActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String activityId(Intent intent) {
        return ((com.quadavan.activitymanager.ActivityController) intent.getBundleExtra("bundle").getSerializable("activity")).getActivityId();
    }

    @Test
    public void typeAndTagRequestShowsTheSurveyAndClosingFreesThePresenter() throws Exception {
        qv.getActivity(app, BKActivityTypes.ACTIVITY_SURVEY, "survey", callback);
        Intent intent = started();
        assertEquals("survey1", activityId(intent));
        assertEquals(BKActivityTypes.ACTIVITY_SURVEY.getValue(), intent.getBundleExtra("bundle").getInt("ActivityType"));
        assertEquals("survey", intent.getStringExtra("actTag"));

        // The log is cleared so that entry 0 below comes from this screen's setup.
        ShadowLog.clear();
        ActivityController<BKActivity> screen = Robolectric.buildActivity(BKActivity.class, intent).setup();
        // the app's own customisations, installed when it started, get the survey's close button
        assertEquals("customizeImageButton: bk : buttonType: BKACTIVITY_SKIP_BUTTON",
                ShadowLog.getLogsForTag("BaseBkCustomization").get(0).msg);

        // while the survey is on screen a request shows nothing and reports nothing
        qv.getActivity(app, BKActivityTypes.ACTIVITY_OPINION_POLL, "poll", callback);
        shadowOf(Looper.getMainLooper()).idle();
        AtomicBoolean loaded = new AtomicBoolean();
        // The serial executor runs tasks one at a time in order, so this flag is set only after
        // any load queued before it has finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> loaded.set(true));
        SdkState.await(10000, loaded::get);
        // Idling again lets results posted back to the main thread run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());

        screen.get().findViewById(R.id.ID_CLOSE_BUTTON).performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        assertEquals(List.of("created ACTIVITY_SURVEY", "destroyed ACTIVITY_SURVEY"), calls);
        // Closing with the close button records status 2.
        assertEquals(2, started.actStatus("survey1"));
        assertEquals(List.of(4, 5, 7), started.events("survey1"));

        // The presenter is free again, so the poll now starts.
        qv.getActivity(app, BKActivityTypes.ACTIVITY_OPINION_POLL, "poll", callback);
        assertEquals("poll1", activityId(started()));
        // the skipped survey is not offered again
        qv.getActivity(app, BKActivityTypes.ACTIVITY_SURVEY, "survey", callback);
        // The skipped survey reports -2, not the -1 used when nothing is stored.
        SdkState.await(10000, () -> calls.contains("error -2"));
    }

    @Test
    public void inboxActivityIsShownFromItsMessage() throws Exception {
        InboxActivity survey = new InboxActivity();
        survey.setActivityId("survey1");
        survey.setCampaignId("c-survey");
        survey.setActType(BKActivityTypes.ACTIVITY_SURVEY.getValue());
        // The activity data is taken from the stored Activities row for survey1.
        survey.setActivityData(StandInRule.firstRow("SELECT ActivityData FROM Activities WHERE ActID = ?", "survey1")[0]);
        // Constructing the presenter is enough to start the screen.
        new ActivityPresenter(app, survey, null);
        assertEquals("survey1", activityId(started()));
    }

    @Test
    public void activityWhoseFileIsMissingReportsNotFoundAndFreesThePresenter() throws Exception {
        // assertTrue makes the test fail at once if the file was not there to delete.
        assertTrue(new File(InboxManager.getInboxFilePath(app, "interstitial1"), "ads.txt").delete());
        qv.getActivity(app, BKActivityTypes.ACTIVITY_FULLSCREEN_AD, "lobby", callback);
        SdkState.await(10000, () -> !calls.isEmpty());
        // Exactly one callback, and it reports an error.
        assertEquals(List.of("error -1"), calls);
        assertNull(shadowOf(app).peekNextStartedActivity());
        // After the failure the presenter takes the next request.
        qv.getActivity(app, BKActivityTypes.ACTIVITY_OPINION_POLL, "poll", callback);
        assertEquals("poll1", activityId(started()));
    }

    @Test
    public void requestWithNothingStoredReportsNotFound() throws Exception {
        qv.getActivity(app, BKActivityTypes.ACTIVITY_SURVEY, "nowhere", callback);
        SdkState.await(10000, () -> !calls.isEmpty());
        assertEquals(List.of("error -1"), calls);
        assertNull(shadowOf(app).peekNextStartedActivity());
    }

    @Test
    public void unityShowsByTypeAndById() throws Exception {
        List<String> unity = new ArrayList<>();
        BkUnityUtil.BkUnityActivityListener listener = new BkUnityUtil.BkUnityActivityListener() {
            public void onBkActivityDidAppear(String type) {
                unity.add("appear " + type);
            }

            public void onBkActivityDidDismiss(String type) {
                unity.add("dismiss " + type);
            }

            public void onBkActivityPrformedAction(String parameters) {
            }
        };
        BkUnityUtil.getInstance().showActivity(app, 1, "survey", listener);
        Intent intent = started();
        assertEquals("survey1", activityId(intent));
        ActivityController<BKActivity> screen = Robolectric.buildActivity(BKActivity.class, intent).setup();
        // The finish is called directly instead of through the close button.
        screen.get().onActivityFinished();
        screen.pause().stop().destroy();
        // Both the appear and dismiss callbacks receive the type as the string "1".
        assertEquals(List.of("appear 1", "dismiss 1"), unity);

        // The screen this id string starts carries activity id poll1.
        BkUnityUtil.getInstance().showActivityWithId("poll1_c-poll", listener);
        assertEquals("poll1", activityId(started()));
    }
}
