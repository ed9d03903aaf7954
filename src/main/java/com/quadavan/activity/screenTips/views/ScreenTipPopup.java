package com.quadavan.activity.screenTips.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.activity.screenTips.ScreenTipsTracker;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.utils.BKUtilLogger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Window that shows one screen tip. A tap on the tip dismisses it; dismiss type 0 waits for that
 * tap, any other type also dismisses after the delay. Dismissing marks the tip taken in the
 * stored activity data, sends the responded and the held-back taken events, and tells the host
 * that the activity is finished. A popup without a tip finishes the host as soon as it is shown.
 */
public class ScreenTipPopup extends Dialog {
    private final SurveyActivityConfig activityConfig;
    private final ActivityController activity;
    private RelativeLayout tipLayout;
    private ScreenTip tip;
    private int dismissType;
    private int dismissDelay;
    private int enterDelay;
    private int enterDuration;
    private String enterKind = "alpha";
    private float[] enterValues = new float[]{0, 0};
    private int exitDelay;
    private int exitDuration;
    private String exitKind = "alpha";
    private boolean dismissing = false;

    public ScreenTipPopup(Context context, SurveyActivityConfig activityConfig, ActivityController activity) {
        super(context);
        this.activityConfig = activityConfig;
        this.activity = activity;
        // Must come before any content is set, as Android requires for window features. The
        // transparent background leaves only the tip layout visible.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Call this before setShadowOffset and show. The padding needs tipLayout, and show finishes
     * the host straight away while tip is null.
     */
    public ScreenTipPopup setTipLayout(RelativeLayout tipLayout, ScreenTip tip) {
        this.tipLayout = tipLayout;
        this.tip = tip;
        setContentView(tipLayout);
        // Any tap on the tip dismisses it, whatever the dismiss type.
        tipLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return this;
    }

    /**
     * The delay is in seconds; tipId is already known from the tip.
     */
    public ScreenTipPopup setDismissOptions(int dismissType, int dismissDelay, String tipId) {
        this.dismissType = dismissType;
        this.dismissDelay = dismissDelay;
        return this;
    }

    /**
     * The alpha belongs to the tip's own background, whose colour already carries it; the screen
     * behind the tip is not dimmed, so it stays visible.
     */
    public ScreenTipPopup setBackgroundAlpha(float alpha) {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return this;
    }

    /**
     * The colour is already on the tip layout; the style places the tip at the "top" or "bottom"
     * of the screen, or in the centre.
     */
    public ScreenTipPopup setTipColors(String backgroundColor, String tipStyle) {
        // Compared ignoring case; any other or empty style centres the tip.
        if ("top".equalsIgnoreCase(tipStyle)) {
            getWindow().setGravity(Gravity.TOP);
        } else if ("bottom".equalsIgnoreCase(tipStyle)) {
            getWindow().setGravity(Gravity.BOTTOM);
        } else {
            getWindow().setGravity(Gravity.CENTER);
        }
        return this;
    }

    /**
     * Leaves room on the right and bottom for a shadow drawn beside the tip.
     */
    public ScreenTipPopup setShadowOffset(int x, int y) {
        if (tipLayout != null) {
            // Replaces any padding the layout had, setting left and top to 0.
            tipLayout.setPadding(0, 0, x, y);
        }
        return this;
    }

    /**
     * kind "alpha" fades in while moving through the values as vertical offsets (e.g. -600, 100,
     * 0 drops in and settles); "jelly" grows with an overshoot; "scale" grows from nothing.
     */
    public ScreenTipPopup setEnterAnimation(int delay, int duration, String kind, float[] values) {
        enterDelay = delay;
        enterDuration = duration;
        enterKind = kind;
        // The array is kept by reference, not copied.
        enterValues = values;
        return this;
    }

    public ScreenTipPopup setExitAnimation(int delay, String kind, int duration, float[] values) {
        exitDelay = delay;
        exitKind = kind;
        exitDuration = duration;
        return this;
    }

    @Override
    public void show() {
        // Without a tip the window is never shown. A later dismiss then returns at its isShowing
        // check, and recordTaken never runs.
        if (tip == null) {
            activityConfig.onActivityFinished();
            return;
        }
        super.show();
        animate(tipLayout, enterKind, enterDelay, enterDuration, true, null);
        // Seconds become milliseconds in long arithmetic. The timer is not cancelled by a tap;
        // dismiss's guard turns its late call into a no-op.
        if (dismissType != 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, dismissDelay * 1000L);
        }
    }

    /**
     * Runs the exit animation first; the window goes once it ends.
     */
    @Override
    public void dismiss() {
        // Covers the tap and the timer both arriving. dismissing is never reset, so a popup
        // dismisses only once.
        if (dismissing || !isShowing()) {
            return;
        }
        dismissing = true;
        // Recorded as dismissal starts, before the exit animation runs.
        recordTaken();
        animate(tipLayout, exitKind, exitDelay, exitDuration, false, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The window closes first, then the host is told the activity finished.
                ScreenTipPopup.super.dismiss();
                activityConfig.onActivityFinished();
            }
        });
    }

    private void animate(View view, String kind, int delay, int duration, boolean enter, Animator.AnimatorListener listener) {
        // Enter runs 0 to 1 and exit 1 to 0, for alpha and scale alike.
        float from = enter ? 0 : 1;
        float to = enter ? 1 : 0;
        AnimatorSet set = new AnimatorSet();
        if ("alpha".equals(kind)) {
            ObjectAnimator fade = ObjectAnimator.ofFloat(view, View.ALPHA, from, to);
            // Vertical movement happens only on enter, and only with two or more values whose
            // first two differ; the default {0, 0} only fades.
            if (enter && enterValues.length > 1 && enterValues[0] != enterValues[1]) {
                set.playTogether(fade, ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, enterValues));
            } else {
                set.play(fade);
            }
        } else {
            // Any kind other than alpha scales. The overshoot applies only on enter, so jelly
            // exits as a plain shrink.
            set.playTogether(ObjectAnimator.ofFloat(view, View.SCALE_X, from, to), ObjectAnimator.ofFloat(view, View.SCALE_Y, from, to));
            if ("jelly".equals(kind) && enter) {
                set.setInterpolator(new OvershootInterpolator(3));
            }
        }
        set.setStartDelay(delay);
        // Applies to every child animator, overriding their own durations.
        set.setDuration(duration);
        if (listener != null) {
            set.addListener(listener);
        }
        set.start();
    }

    /**
     * Writes isTaken 1 for this tip into the stored activity data, so the next request for the
     * activity picks another tip.
     */
    private void recordTaken() {
        tip.setIsTaken(1);
        // These events go out before the write below, so they are sent even when the stored data
        // cannot be updated.
        ScreenTipsTracker.trackActivityResponded(activity.getCampaignId(), activity.getActivityId(), activity.getAllUsersFlag());
        ScreenTipsTracker.sendTakenActivity();
        try {
            JSONObject activityData = new JSONObject(activity.getScreenTipsData().getActivityData());
            JSONArray tips = activityData.getJSONArray("screentips");
            for (int i = 0; i < tips.length(); i++) {
                // Matched by tipId; every entry with that id is marked.
                if (tip.getTipId().equals(tips.getJSONObject(i).optString("tipId"))) {
                    tips.getJSONObject(i).put("isTaken", 1);
                }
            }
            new DbOperations(getContext()).updateActivityData(activity.getActivityId(), activity.getCampaignId(),
                    activityData.toString(), AppState.getInstance().appUid, 33111, null);
        } catch (JSONException e) {
            // A missing screentips array or unparsable stored JSON ends here, with the tip marked
            // taken in memory only.
            BKUtilLogger.showErrorLog("bk_test", "Screen tip data not updated", e);
        }
    }
}
