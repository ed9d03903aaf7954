package com.quadavan.activity.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.AppState;
import com.quadavan.BKProperties;
import com.quadavan.activity.ads.bkadlisteners.BKBannerClickListener;
import com.quadavan.activity.ads.pojos.AdImage;
import com.quadavan.activity.ads.pojos.AdResponse;
import com.quadavan.activity.ads.views.BannerPagerAdapter;
import com.quadavan.activity.customactivity.CustomActionEvents;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.callback.BKBannerAdCallback;

/**
 * Banner or custom ad: pages through the ad's images, each shown for its duration in seconds. The
 * view is kept by AdsManager under its type and the requested tag until the ad is stopped.
 */
public class BKBannerPagerView extends ViewPager implements BKBannerClickListener {
    private final ActivityController activityModel;
    private final AdResponse adResponse;
    /**
     * Bound to the main looper, so paging and view removal always run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable pageTask = new Runnable() {
        @Override
        public void run() {
            // Wraps around to the first page: with 3 images, page 2 is followed by page 0.
            setCurrentItem((getCurrentItem() + 1) % adResponse.getContent().getImages().size());
            // The task reschedules itself, so paging continues until stop removes it.
            schedulePage();
        }
    };

    public BKBannerPagerView(Context context, ActivityController activityModel) {
        super(context);
        this.activityModel = activityModel;
        this.adResponse = activityModel.getAdResponse();
        setAdapter(new BannerPagerAdapter(context, adResponse, this));
    }

    /**
     * Starts paging, records the ad as shown and hands the view to the app. A null container leaves
     * placing the view to the app.
     */
    public void show(BKBannerAdCallback listener, ViewGroup container) {
        // The tag is read once, so the map key and the listener always get the same tag.
        String tag = AppState.getInstance().bannerAdTag;
        // Registered before paging starts, so the stop methods can always find a running view.
        AdsManager.addBannerView(activityModel.getActivityType(), tag, this);
        CustomActionEvents.sendRequestedEvent(CustomActionEvents.createActionMap(activityModel));
        // createSession is false, so this event is closed at once.
        AppState.createEvent(BKProperties.BKEventType.BK_EVENT_ACTIVITY, BKProperties.BKEventSubType.BK_SEVENT_ACTIVITY_TAKEN.getValue(), CustomActionEvents.createActionMap(activityModel), false);
        schedulePage();
        if (container != null) {
            container.addView(this);
        }
        listener.getBannerView(this, tag);
    }

    ActivityController getActivityModel() {
        return activityModel;
    }

    private void schedulePage() {
        AdImage current = adResponse.getContent().getImages().get(getCurrentItem());
        // The duration is in seconds; 5 becomes 5000 ms, and 1000L keeps the product in long.
        handler.postDelayed(pageTask, current.getDuration() * 1000L);
    }

    /**
     * Stops paging and takes the view off the screen on the main looper, so that it can be called
     * from any thread.
     */
    void stop() {
        // Removing the pending page first means no further page is scheduled after the view comes
        // off the screen.
        handler.removeCallbacks(pageTask);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The parent is null when no container was given and the app never added the view.
                if (getParent() != null) {
                    ((ViewGroup) getParent()).removeView(BKBannerPagerView.this);
                }
            }
        });
    }

    @Override
    public void onBannerClicked(AdImage adImage) {
        AdsManager.performAction(getContext(), activityModel, adImage);
    }
}
