/*
 * Builds the screen for a tutorial activity taken from the controller. An interactive tutorial
 * passes its {height, width, x, y} area to BKTutorialActivity in an Intent and then finishes this
 * host straight away. A swipe tutorial fills a ViewPager with one page per unit. Image pages move
 * to the next page when tapped, and the last one finishes. Video pages start playing when they are
 * selected. Finishing records the activity as responded to, not skipped, and then calls
 * onActivityFinished on the host.
 */
package com.quadavan.activity.tutorials;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activity.tutorials.interactivetutorials.BKTutorialActivity;
import com.quadavan.activity.tutorials.swipetutorials.BKSwipeTutorialFragmentView;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.uicomponents.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * Shows a tutorial activity. A swipe tutorial pages through its units, one page each: tapping an
 * image goes to the next page, a video plays when its page is shown, and tapping the last image
 * ends the tutorial. An interactive tutorial opens its overlay over the app instead and closes
 * this host at once.
 */
public class BKTutorialView {
    private final ActivityController activityModel;
    private final SurveyActivityConfig activityConfig;

    /**
     * The context argument is not kept; createView receives its own context when it is called.
     */
    public BKTutorialView(Context context, ActivityController activityModel, SurveyActivityConfig activityConfig) {
        this.activityModel = activityModel;
        this.activityConfig = activityConfig;
    }

    public View createView(final Context context) {
        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        TutorialData tutorial = activityModel.getTutorial();
        // A tutorial is interactive only when its JSON carried a "dimensions" object; otherwise it
        // is built from its units.
        if (tutorial.isInteractive()) {
            // The array order is fixed by TutorialData as height, width, x, y; the bundle names
            // each slot so the receiver can read them by key.
            int[] area = tutorial.getDimensions();
            Bundle dimensions = new Bundle();
            dimensions.putInt("height", area[0]);
            dimensions.putInt("width", area[1]);
            dimensions.putInt("x", area[2]);
            dimensions.putInt("y", area[3]);
            Intent intent = new Intent(context, BKTutorialActivity.class);
            intent.putExtra("dimensions", dimensions);
            context.startActivity(intent);
            // For BKActivity this calls finish() before setContentView, and the empty layout
            // returned below is the content it attaches.
            finishTutorial(context);
            return layout;
        }
        final ArrayList<TutorialUnit> units = tutorial.getUnits();
        final BKSwipeTutorialFragmentView[] pages = new BKSwipeTutorialFragmentView[units.size()];
        final ViewPager pager = new ViewPager(context);
        for (int i = 0; i < units.size(); i++) {
            // Copied into a final local per iteration because the anonymous listener cannot
            // capture the changing loop variable. With 3 units, tapping page index 2 gives
            // nextPage 3, which equals size(), so the tutorial finishes.
            final int nextPage = i + 1;
            pages[i] = new BKSwipeTutorialFragmentView(context, 0);
            pages[i].setTutorialUnit(units.get(i));
            // Video pages get no click listener; they are driven only by playIfVideo.
            if (!units.get(i).isVideo()) {
                pages[i].showImageWithClick(units.get(i).getPath(), false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (nextPage < units.size()) {
                            pager.setCurrentItem(nextPage);
                        } else {
                            finishTutorial(context);
                        }
                    }
                });
            }
        }
        // The pages array follows unit order, so a pager position indexes both pages and units.
        pager.setAdapter(new ViewPagerAdapter(pages));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                playIfVideo(pages[position], units.get(position));
            }
        });
        // Selecting the initial item through setAdapter does not fire onPageSelected, so the first
        // video is started here; the size check avoids reading pages[0] of an empty tutorial.
        if (units.size() > 0) {
            playIfVideo(pages[0], units.get(0));
        }
        layout.addView(pager, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        return layout;
    }

    /**
     * The page is always the one shown, so its own index 0 is passed as the video to play.
     */
    private void playIfVideo(BKSwipeTutorialFragmentView page, TutorialUnit unit) {
        if (unit.isVideo()) {
            page.playVideo(unit.getPath(), unit.getMode(), unit.getNextImage(), 0);
        }
    }

    private void finishTutorial(Context context) {
        // False stores status 1 (responded), matched by ActID and ActType for the current app uid.
        new ActivityRecorder(context).recordActivity(activityModel.getActivityId(), activityModel.getActivityType(), false);
        activityConfig.onActivityFinished();
    }
}
