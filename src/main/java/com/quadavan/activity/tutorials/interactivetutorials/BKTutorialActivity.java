/*
 * Shows a title-less overlay that draws an interactive tutorial frame at a position and size
 * supplied by the launching intent, while touches pass through to the screen beneath. onCreate
 * reads the geometry, builds the layout, makes the window untouchable and registers removeReceiver
 * with the app-local broadcast manager. onDestroy unregisters it, so the receiver lives exactly as
 * long as the activity.
 */
package com.quadavan.activity.tutorials.interactivetutorials;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.quadavan.activity.tutorials.InteractiveTutorialFrameLayout;

public class BKTutorialActivity extends Activity {
    private int height;
    private int width;
    private int tutorialX;
    private int tutorialY;
    /**
     * QuadaVan.removeTutorial sends "<package>.removetutorial" once the user has done what the
     * tutorial pointed at; the overlay then goes.
     */
    private final BroadcastReceiver removeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "dimensions" bundle, or this line throws; any key
        // missing inside it reads as 0.
        Bundle dimensions = getIntent().getBundleExtra("dimensions");
        height = dimensions.getInt("height");
        width = dimensions.getInt("width");
        tutorialX = dimensions.getInt("x");
        tutorialY = dimensions.getInt("y");
        setContentView(buildLayout());
        // The overlay only shows the way: touches go through to the app's screen beneath.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        LocalBroadcastManager.getInstance(this).registerReceiver(removeReceiver, new IntentFilter(getPackageName() + ".removetutorial"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(removeReceiver);
    }

    private RelativeLayout buildLayout(){
        RelativeLayout layout=new RelativeLayout(this);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Android accepts window features only before content is set, so this request must come
        // before the setContentView below, which is the first content given to the window;
        // onCreate then sets the same layout again.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        InteractiveTutorialFrameLayout tutorialLayout=new InteractiveTutorialFrameLayout(this,width,height,tutorialX,tutorialY);
        layout.addView(tutorialLayout);
        return  layout;

    }
}
