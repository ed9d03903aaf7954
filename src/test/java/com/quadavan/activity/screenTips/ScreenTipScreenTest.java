/*
 * Shows the screen tips of campaign tips1 in a BkScreenTipActivity host and follows each tip popup
 * until it goes, either tapped away or closed after its own delay. After each tip, the stored
 * activity data is read back to check that tip's isTaken flag. The tips of one screen appear one
 * per showing, in order, and a screen with no tip left makes its host finish at once.
 */
package com.quadavan.activity.screenTips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activity.screenTips.views.ScreenTipPopup;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activitymanager.BkScreenTipActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreenTipScreenTest {

    private final CampaignRun run = new CampaignRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /** isTaken of the tip in the stored activity data. */
    private int taken(String tipId) {
        // The data is parsed anew on each call, so it reflects what is stored at that moment. Bad
        // JSON becomes an AssertionError, and an id not found gives -1.
        try {
            JSONArray tips = new JSONObject(run.activityData("tips1")).getJSONArray("screentips");
            for (int i = 0; i < tips.length(); i++) {
                if (tipId.equals(tips.getJSONObject(i).getString("tipId"))) {
                    return tips.getJSONObject(i).getInt("isTaken");
                }
            }
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return -1;
    }

    /** Shows the tip for the screen, returns its text and lets the host close when it is gone. */
    private String showTip(String screen, int millisToDismiss, boolean tap) throws Exception {
        ActivityController<BkScreenTipActivity> host = run.show(BKActivityTypes.ACTIVITY_SCREEN_TIPS, screen, BkScreenTipActivity.class);
        // The popup is taken to be the latest dialog, which relies on the host showing it while
        // show runs.
        ScreenTipPopup tip = (ScreenTipPopup) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        // the game screen behind the tip is not dimmed away
        assertEquals(0, tip.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        String text = ((TextView) tip.findViewById(R.id.SCREEN_TIP_TEXT_VIEW_ID)).getText().toString();
        if (tap) {
            tip.findViewById(R.id.SCREEN_TIP_MAIN_LAYOUT_ID).performClick();
        }
        // 500 ms is enough after a tap. The self-closing tip needs 3500 ms to cover its 3 s delay.
        CampaignRun.idle(millisToDismiss);
        assertFalse(tip.isShowing());
        assertTrue(host.get().isFinishing());
        // The host is torn down before the next show so each showing starts from a fresh host.
        host.pause().stop().destroy();
        return text;
    }

    @Test
    public void theTipsOfAScreenComeOneAfterAnotherAndDismissingRecordsThem() throws Exception {
        run.start("tips1", null);
        assertEquals("Tap Play to start a match", showTip("Home", 500, true));
        // isTaken is written asynchronously, so it is awaited. Tip 2 still reading 0 shows that
        // only the tip actually shown is marked.
        CampaignRun.await(() -> taken("1") == 1);
        assertEquals(0, taken("2"));
        assertEquals(List.of(4, 5, 6), run.events("tips1"));
        // the next tip of the screen closes itself after its delay of 3 s
        assertEquals("Your team is in the Squad tab", showTip("Home", 3500, false));
        CampaignRun.await(() -> taken("2") == 1);
        // The Shop tip is shown after both Home tips are used up, so its order does not depend on
        // Home's tips.
        assertEquals("Coins buy new bats", showTip("Shop", 500, true));
        CampaignRun.await(() -> taken("3") == 1);
        // no tip left for Home: its host closes at once
        ActivityController<BkScreenTipActivity> host = run.show(BKActivityTypes.ACTIVITY_SCREEN_TIPS, "Home", BkScreenTipActivity.class);
        assertTrue(host.get().isFinishing());
    }
}
