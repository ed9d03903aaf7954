/*
 * This full-screen ad screen builds its layout in code. The ad content comes from an
 * ActivityController serialized under "activity" in the intent's "bundle" extra, and the bitmap is
 * loaded from the ad's base path. On creation it sends the requested and taken events. Each way
 * out, a tap or the close button, first sends the stored taken event and then either the response
 * through AdsManager.performAction or the skip event.
 */
package com.quadavan.activity.ads;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKBaseActivity;
import com.quadavan.R;
import com.quadavan.activity.ads.bkadlisteners.BKInterstitialAdListener;
import com.quadavan.activity.ads.pojos.AdContent;
import com.quadavan.activity.ads.pojos.AdImage;
import com.quadavan.activity.ads.views.BKInterstitialAdView;
import com.quadavan.activity.customactivity.CustomActionEvents;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.utils.ImageFileLoader;

/**
 * Full-screen ad showing the ad's first image with a close button. A tap on the image carries out
 * its action and closes the ad; the close button records the ad as skipped.
 */
public class BKInterstitialAdActivity extends BKBaseActivity implements BKInterstitialAdListener {
    private AdImage adImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launching intent must carry a "bundle" extra holding the serialized controller.
        activityModel = (ActivityController) getIntent().getBundleExtra("bundle").getSerializable("activity");
        AdContent content = activityModel.getAdResponse().getContent();
        // Only index 0 is shown, so the ad needs at least one image.
        adImage = content.getImages().get(0);
        RelativeLayout layout = new RelativeLayout(this);
        // The bitmap path is the base path, then "/", then the file name; a base path "ads" and a
        // file "a.png" give "ads/a.png".
        layout.addView(new BKInterstitialAdView(this, ImageFileLoader.loadBitmap(this, content.getBasePath() + "/" + adImage.getFileName()), this));
        // In a RelativeLayout, later children are drawn on top, so adding the button after the ad
        // keeps it visible above the image.
        layout.addView(createCloseButton());
        setContentView(layout);
        CustomActionEvents.sendRequestedEvent(CustomActionEvents.createActionMap(activityModel));
        // Kept open until the ad is tapped or closed.
        CustomActionEvents.sendTakenEvent(CustomActionEvents.createActionMap(activityModel));
    }

    private ImageButton createCloseButton() {
        ImageButton closeButton = new ImageButton(this);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeButton.setLayoutParams(params);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both exits send the stored taken event before their own event, so their events
                // are recorded in the same order.
                CustomActionEvents.sendStoredTakenEvent();
                CustomActionEvents.sendSkipEvent(BKInterstitialAdActivity.this, CustomActionEvents.createActionMap(activityModel));
                finish();
            }
        });
        return closeButton;
    }

    @Override
    public void onAdClicked() {
        CustomActionEvents.sendStoredTakenEvent();
        AdsManager.performAction(this, activityModel, adImage);
        finish();
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy runs first and unregisters the close receiver. The whole shared
        // presenting set is then emptied, not only this ad's entry.
        super.onDestroy();
        AppState.getInstance().presentingActivities.clear();
    }
}
