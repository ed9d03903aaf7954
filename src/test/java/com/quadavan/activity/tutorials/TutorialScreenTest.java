/*
 * Robolectric tests that drive tutorial screens through a shared CampaignRun. Each test starts a
 * campaign with a file in its inbox folder, shows the tutorial activity, works through it and
 * waits until the campaign's activity status reads 1. The swipe test clicks the current page's
 * image on each of three pages until the screen finishes. The interactive test checks that the
 * host finishes and launches an overlay whose frame draws a dimmed layer with a clear hole, and
 * that removing the tutorial from the app closes that overlay.
 */
package com.quadavan.activity.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.CampaignRun;
import com.quadavan.activity.tutorials.interactivetutorials.BKTutorialActivity;
import com.quadavan.activitymanager.BKActivity;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.inbox.InboxManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    /**
     * JUnit builds a new test instance for each test, so every test gets its own CampaignRun, and
     * tearDown stops it.
     */
    private final CampaignRun run = new CampaignRun();

    @After
    public void tearDown() {
        run.stop();
    }

    @Test
    public void theSwipeTutorialPagesThroughItsImagesAndEndsTaken() throws Exception {
        // start takes the campaign id and a path to a file inside that campaign's inbox folder.
        run.start("tut1", new File(InboxManager.getInboxFilePath(run.app, "tut1"), "step3.png"));
        BKActivity screen = run.show(BKActivityTypes.ACTIVITY_TUTORIAL, "intro", BKActivity.class).get();
        ViewPager pager = CampaignRun.find(screen.getWindow().getDecorView(), ViewPager.class);
        assertEquals(3, pager.getAdapter().getCount());
        // Each pass checks that the pager sits on page `page`, lets pending work run for 100 ms,
        // then clicks that page's image; the third click, on page 2, is expected to finish the
        // screen.
        for (int page = 0; page < 3; page++) {
            assertEquals(page, pager.getCurrentItem());
            CampaignRun.idle(100);
            currentImage(pager).performClick();
        }
        assertTrue(screen.isFinishing());
        // Polls until the stored status for tut1 becomes 1.
        CampaignRun.await(() -> run.actStatus("tut1") == 1);
    }

    /** The image of the page shown: the pager's child whose layout position is the current item. */
    private static View currentImage(ViewPager pager) throws Exception {
        // ViewPager's child order need not follow page order, and LayoutParams.position is not
        // public, so the field is read by reflection and compared with getCurrentItem.
        Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
        position.setAccessible(true);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (position.getInt(page.getLayoutParams()) == pager.getCurrentItem()) {
                return page.findViewById(R.id.TUTORIAL_IMAGE_VIEW_ID);
            }
        }
        // Null when no attached child holds the current item; the caller's performClick would then
        // throw NullPointerException.
        return null;
    }

    /**
     * NATIVE graphics mode makes drawing into a Bitmap produce real pixels that getPixel can read.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theInteractiveTutorialLeavesItsTargetClearUntilTheAppRemovesIt() throws Exception {
        run.start("tut2", new File(InboxManager.getInboxFilePath(run.app, "tut2"), "tutorials.txt"));
        BKActivity host = run.show(BKActivityTypes.ACTIVITY_TUTORIAL, "shop-tip", BKActivity.class).get();
        // With a tutorials.txt file the host activity finishes at once instead of showing pages
        // itself.
        assertTrue(host.isFinishing());
        CampaignRun.await(() -> run.actStatus("tut2") == 1);
        // The overlay intent is the next activity the application was asked to start, and it must
        // target BKTutorialActivity.
        Intent overlay = shadowOf(run.app).getNextStartedActivity();
        assertEquals(BKTutorialActivity.class.getName(), overlay.getComponent().getClassName());
        // Robolectric records started intents without launching them, so the overlay is built and
        // set up from that intent here.
        BKTutorialActivity tutorial = Robolectric.buildActivity(BKTutorialActivity.class, overlay).setup().get();

        InteractiveTutorialFrameLayout frame = CampaignRun.find(tutorial.getWindow().getDecorView(), InteractiveTutorialFrameLayout.class);
        // The frame is rendered into an ARGB bitmap so the alpha of single pixels can be checked.
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        frame.draw(new Canvas(drawn));
        // the target (x 20, y 200, 120 x 60) stays clear, the rest is dimmed
        assertEquals(0, drawn.getPixel(80, 230) >>> 24);
        // (10, 10) lies outside the target, so it carries the dimming layer's alpha of 180 out of
        // 255.
        assertEquals(180, drawn.getPixel(10, 10) >>> 24);

        // Removing the tutorial through the app instance, then idling, must close the overlay
        // activity.
        QuadaVan.getBKInstance().removeTutorial(run.app);
        CampaignRun.idle(100);
        assertTrue(tutorial.isFinishing());
    }
}
