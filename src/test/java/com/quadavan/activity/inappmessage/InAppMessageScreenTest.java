/*
 * Shows an in-app message campaign and checks how its sections are drawn: the text with its
 * variable filled in, its style, and the buttons' backgrounds and colours. It then clicks each
 * button on re-shown copies of the same screen and checks the callback, the stored status and the
 * event sequence each click leads to. A second test checks that a malformed background colour in
 * the unpacked content does not prevent the message from being shown.
 */
package com.quadavan.activity.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.InboxManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageScreenTest {

    private final CampaignRun run = new CampaignRun();

    @After
    public void tearDown() {
        run.stop();
    }

    /**
     * Returns the first button, in tree order, whose text equals text, or null if there is none.
     */
    private static Button button(View root, String text) {
        for (Button button : CampaignRun.findAll(root, Button.class)) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    @Test
    public void sectionsAreDrawnAndEachButtonDoesAndRecordsItsAction() throws Exception {
        run.start("iam1", new File(InboxManager.getInboxFilePath(run.app, "iam1"), "season.png"));
        ActivityController<BKActivity> controller = run.show(BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "home", BKActivity.class);
        View root = controller.get().getWindow().getDecorView();
        // the localized title with the inbox variable filled in, in its colour and style
        TextView title = CampaignRun.findAll(root, TextView.class).get(0);
        assertEquals("Season 5 is here, Ravi!", title.getText().toString());
        assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
        assertTrue(CampaignRun.findAll(root, TextView.class).get(1).getText().toString().startsWith("New teams"));
        Button play = button(root, "Play now");
        assertTrue(play.getBackground() instanceof GradientDrawable);
        assertEquals(Color.WHITE, play.getCurrentTextColor());
        assertEquals(Color.parseColor("#9E9E9E"), ((ColorDrawable) button(root, "Close").getBackground()).getColor());

        // a deep link goes to the app, then the message closes and counts as taken
        play.performClick();
        assertTrue(controller.get().isFinishing());
        // This is the second recorded call; the params are sorted by Recorder, and the deep link
        // comes from the button.
        assertEquals("action ACTIVITY_IN_APP_MESSAGE {activityId=iam1, campaignId=c-iam, deepLink=cricketclash://season}",
                run.calls.get(1));
        CampaignRun.await(() -> run.actStatus("iam1") == 1);
        assertEquals(List.of(4, 5, 6), run.events("iam1"));

        // the other button only dismisses, asking not to be shown again
        BKActivity again = Robolectric.buildActivity(BKActivity.class, controller.getIntent()).setup().get();
        button(again.getWindow().getDecorView(), "Close").performClick();
        assertTrue(again.isFinishing());
        CampaignRun.await(() -> run.actStatus("iam1") == 3);
        // Events keep their order: this run adds 4, 5, 6 and then 8 after the first run's 4, 5, 6.
        // The status becomes 3, never again.
        assertEquals(List.of(4, 5, 6, 4, 5, 6, 8), run.events("iam1"));
        // the close button of the message skips it
        BKActivity third = Robolectric.buildActivity(BKActivity.class, controller.getIntent()).setup().get();
        // The message's own close button, separate from its "Close" section button, skips it,
        // status 2.
        third.findViewById(R.id.IAM_ID_CLOSE_BUTTON).performClick();
        assertTrue(third.isFinishing());
        CampaignRun.await(() -> run.actStatus("iam1") == 2);
    }

    @Test
    public void aMessageWithAMalformedBackgroundColourIsStillShown() throws Exception {
        Path content = new File(InboxManager.getInboxFilePath(run.app, "iam1"), "inAppMessages.txt").toPath();
        // start waits for inAppMessages.txt to be unpacked, so it can be edited before the screen
        // is requested.
        run.start("iam1", content.toFile());
        // Replaces the background colour with a five-digit hex value; the title must still be
        // drawn.
        Files.writeString(content, Files.readString(content).replace("\"backgroundColor\":\"#FFFFFF\"", "\"backgroundColor\":\"#FFFFF\""));
        View root = run.show(BKActivityTypes.ACTIVITY_IN_APP_MESSAGE, "home", BKActivity.class).get().getWindow().getDecorView();
        assertEquals("Season 5 is here, Ravi!", CampaignRun.findAll(root, TextView.class).get(0).getText().toString());
    }
}
