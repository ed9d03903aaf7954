/*
 * Shows a badge campaign, checks the popup's text, button and the status and events its button
 * leads to, then completes a quiz through the API. After a restart of the SDK, the test checks
 * that the achievements list reports the awarded badge with its stored time and image.
 * achievedTime reads the Badges table directly, returning -1 when there is no row.
 */
package com.quadavan.activity.badges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.inbox.InboxManager;
import com.quadavan.unity.BkUnityUtil;
import com.quadavan.utils.ActivityKeys;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class BadgeScreenTest {

    private final CampaignRun run = new CampaignRun();

    @After
    public void tearDown() {
        run.stop();
    }

    private long achievedTime(String badgeId) {
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(run.app.getDatabasePath("QuadaVan").getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT achievedTime FROM Badges WHERE badgeId = ?", new String[]{badgeId})) {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        }
    }

    @Test
    public void theBadgePopupRecordsItsButtonAndTheAwardedBadgesAreListed() throws Exception {
        // start waits until the badge's image is unpacked under the badge folder.
        run.start("badge1", new File(InboxManager.getBadgeDir(run.app) + File.separator + "badge1", "trophy.png"));
        BKActivity screen = run.show(BKActivityTypes.ACTIVITY_BADGES, "win", BKActivity.class).get();
        View popup = CampaignRun.find(screen.getWindow().getDecorView(), BadgeResponseView.class);
        assertEquals("You earned the First win badge!", CampaignRun.find(popup, TextView.class).getText().toString());
        Button great = CampaignRun.find(popup, Button.class);
        assertEquals("Great", great.getText().toString());
        great.performClick();
        assertTrue(screen.isFinishing());
        CampaignRun.await(() -> run.actStatus("badge1") == 1);
        assertEquals(List.of(4, 5, 6), run.events("badge1"));
        // The seen-key set holds a key built from the activity and campaign IDs once the badge is
        // taken.
        assertTrue(AppState.getInstance().seenActivityKeys.contains(ActivityKeys.buildKey("badge1", "c-badge")));

        // the user finishes the quiz: the backend awards its badge, seen at the app's next start
        new ApiRequestSender(run.app).send(new JSONObject().put("activityId", "trivia1").put("activityType", 4));
        CampaignRun.await(() -> run.response("trivia1") != null);
        // The award only appears once the SDK fetches its inbox again, which restart triggers, and
        // is then stored with an achieved time.
        run.restart();
        CampaignRun.await(() -> achievedTime("quizmasterc-trivia") > 0);
        AtomicReference<String> achievements = new AtomicReference<>();
        // getAchievements runs on its own thread, and the test waits until it has set a non-null
        // result.
        new Thread(() -> achievements.set(BkUnityUtil.getInstance().getAchievements())).start();
        CampaignRun.await(() -> achievements.get() != null);
        JSONObject lists = new JSONObject(achievements.get());
        JSONArray active = lists.getJSONArray("active_list");
        assertEquals(1, active.length());
        assertEquals("Quiz master", active.getJSONObject(0).getString("title"));
        // The JSON spells its key "achivedTime"; it must equal the achievedTime column in the
        // Badges table.
        assertEquals(achievedTime("quizmasterc-trivia"), active.getJSONObject(0).getLong("achivedTime"));
        String image = active.getJSONObject(0).getString("imagePath");
        assertTrue(image.endsWith("quizmaster.png"));
        // The image path is reported before the file may exist, so its arrival is awaited.
        CampaignRun.await(() -> new File(image).exists());
        assertEquals("Critic", lists.getJSONArray("inactive_list").getJSONObject(0).getString("title"));
    }
}
