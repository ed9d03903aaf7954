/*
 * Runs a multi-step rating dialog. The constructor reads the rating details, settles the layout
 * mode from the screen orientation and creates the rating, redirection and feedback views.
 * buildView puts them into a root layout whose bottom bar holds a submit button and a hidden
 * yes/no pair. A submit click goes through a callback that picks a handler by rating type, and
 * each handler switches to redirection, slides to feedback, or sends the rating and shows a
 * thank-you view before animating out. The current step is kept in the shared rating details so a
 * rebuilt view can resume it.
 */
package com.quadavan.activity.ratings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ratings.RatingConstants.RatingAction;
import com.quadavan.activity.ratings.RatingConstants.RatingType;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.ratings.views.BKRatingActivityLayout;
import com.quadavan.activity.ratings.views.BKRatingFeedbackView;
import com.quadavan.activity.ratings.views.BKRatingRedirectionView;
import com.quadavan.activity.ratings.views.BKRatingView;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.apirequests.RatingsRequest;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class RatingActivityController {
    /**
     * Shared rating details taken from the activity controller. The step methods write the current
     * step and read the user rating and layout flags here, so a later buildView can restore the
     * step.
     */
    private RatingDetails ratingData;
    private final BKActivityLayout activityLayout;
    private SurveyActivityConfig surveyListener;
    /**
     * These three callbacks hold only weak references back to this controller, so views keeping a
     * callback do not keep the controller alive.
     */
    private final RatingListener submitAction;
    private final RedirectionClickListener redirectionListener;
    private final RatingDismissListener closeAction;
    private LinearLayout yesNoLayout;
    private Button submitButton;
    private ActivityController activityDetails;
    /**
     * Null until buildView runs; the exit animations are played on this view.
     */
    public RelativeLayout rootLayout = null;
    private final ScreenDimensions sizeProvider;
    /**
     * Created by createRatingViews in the constructor and then swapped in and out of the layout's
     * thanks slot by the step methods.
     */
    private View ratingView = null;
    private BKRatingFeedbackView feedbackView = null;
    private View redirectionView = null;
    /**
     * Static, so one listener is shared by every controller instance; it is told whether yes or no
     * was chosen on the redirection step.
     */
    private static com.quadavan.activity.ratings.views.RedirectionResultListener externalListener;

    /**
     * Runs at the end of the exit sequence: when the slide-in finishes, the survey listener is
     * told the activity is done.
     */
    private final Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            RatingActivityController.this.surveyListener.onActivityFinished();
        }
    };
    /**
     * Chains the exit animations: when the slide-out ends, the slide-in starts on the root layout.
     */
    private final Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

            slideInView(RatingActivityController.this.rootLayout);
        }
    };
    /**
     * Used for the feedback slide, whose real end work is done through onSlideEnd instead of this
     * listener.
     */
    private final Animation.AnimationListener noOpAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }
    };

    /**
     * ratingData must be assigned before initRatingState, because that method reads and writes it;
     * the views are created last, after the layout and size provider exist.
     */
    public RatingActivityController(Context context, ActivityController activityDetails,
                                    SurveyActivityConfig surveyListener) {
        this.activityDetails = activityDetails;
        this.ratingData = activityDetails.getRatingDetails();
        initRatingState(context);
        this.surveyListener = surveyListener;
        // One weak context reference is shared by both callbacks, so neither holds the context
        // strongly.
        WeakReference<Context> contextRef = new WeakReference<Context>(context);
        this.closeAction = new DismissCallback(this, contextRef);
        this.submitAction = new RatingActionCallback(this, contextRef);
        this.activityLayout = new BKRatingActivityLayout(context, BKActivityTypes.ACTIVITY_RATINGS, surveyListener,
                this.activityDetails);
        this.sizeProvider = new ScreenDimensions(context);
        this.redirectionListener = new RedirectionClickListener(this);
        createRatingViews(context);
    }

    /**
     * Puts the feedback view in the thanks slot and rewires the submit button to
     * closeClickListener, so the next press dismisses through closeAction, which sends the rating
     * and finishes.
     */
    private void showFeedbackView() {
        this.activityLayout.setThanksView(feedbackView, false, false, false, false);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setOnClickListener(closeClickListener);
    }

    /**
     * The full-screen layout is used exactly when fullscreen is set, except in landscape, where it
     * is always turned off. This flag later picks compact or expanded heights for the bottom
     * buttons and the thank-you view.
     */
    private void initRatingState(Context appContext) {
        ratingData.setFullscreenLayout(ratingData.isFullscreen());
        if (appContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (ratingData.isFullscreenLayout()) {
                ratingData.setFullscreenLayout(false);
            }
        }
    }

    /**
     * Builds the root view. It must be called before any step change, because the step methods use
     * submitButton, yesNoLayout and rootLayout, which are only created here. It ends by restoring
     * the step saved in the step field.
     */
    public RelativeLayout buildView(Context appContext) {
        rootLayout = new RelativeLayout(appContext);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(param);
        // Becomes true only when the preferences gave the logo a drawable or background; the same
        // flag is then passed to setThanksView for the rating view.
        boolean isPartiallyLogo = false;
        if (AppState.getInstance().uiPreferences != null) {
            ImageView logoImg = createLogoView(appContext);
            logoImg.setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The orientation picks which logo preference is applied, portrait or landscape.
            if (DeviceConfigUtil.getOrientation(appContext) == Configuration.ORIENTATION_PORTRAIT) {
                AppState.getInstance().uiPreferences.setPreferencesForImageView(logoImg, BKActivityTypes.ACTIVITY_RATINGS,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            } else {
                AppState.getInstance().uiPreferences.setPreferencesForImageView(logoImg, BKActivityTypes.ACTIVITY_RATINGS,
                        BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }
            isPartiallyLogo = logoImg.getDrawable() != null || logoImg.getBackground() != null;
            activityLayout.setLogoVisibility(isPartiallyLogo);
            if (logoImg.getVisibility() == View.VISIBLE) {
                activityLayout.addLogoView(logoImg);
            }
        }
        // The redirection view starts hidden, and the rating view fills the thanks slot first.
        redirectionView.setVisibility(View.GONE);
        activityLayout.setThanksView(ratingView, false, false, false, isPartiallyLogo);
        activityLayout.setBottomView(createBottomView(appContext));
        this.activityLayout.setSkipVisibility(ratingData.isSkipAllowed());
        rootLayout.addView(activityLayout);
        // Called last because the saved step may hide or replace the views set up above.
        showStep(appContext);
        return rootLayout;
    }

    /**
     * The submit button is added before the yes/no layout; because the yes/no layout starts GONE,
     * only the submit button shows at first.
     */
    private RelativeLayout createBottomView(Context appContext) {
        RelativeLayout buttonLayout = new RelativeLayout(appContext);
        buttonLayout.setId(R.id.RATING_BUTTON_VIEW);
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonLayout.setLayoutParams(buttonParams);
        // With float buttons, the same item spacing is used on all four sides. Without them, only a
        // 2 px top gap remains.
        if (ratingData.isFloatButton()) {
            int paddingTopBottom = sizeProvider.getItemSpacing();
            buttonLayout.setPadding(paddingTopBottom, paddingTopBottom, paddingTopBottom, paddingTopBottom);
        } else {
            buttonLayout.setPadding(0, 2, 0, 0);
        }
        buttonLayout.addView(createSubmitButton(appContext));
        buttonLayout.addView(createYesNoView(appContext));
        return buttonLayout;
    }

    /**
     * Stores the button in the submitButton field, which showFeedbackView and showRedirectionStep
     * later change; float buttons use the rounded class.
     */
    private Button createSubmitButton(Context appContext) {
        if (ratingData.isFloatButton()) {
            submitButton = new RoundedButtonOpenSansSemiBold(appContext);
        } else {
            submitButton = new ButtonOpenSansSemiBold(appContext);
        }
        submitButton.setMaxLines(1);
        submitButton.setSingleLine();
        submitButton.setEllipsize(TextUtils.TruncateAt.END);
        submitButton.setId(R.id.RATING_BUTTON_SUBMIT_RATING);
        RelativeLayout.LayoutParams submitParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        submitParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Padding is 5 dp turned into pixels by the screen density; for example, a density of 2.0
        // gives 10 px on each side.
        float scale = appContext.getResources().getDisplayMetrics().density;
        int horizontalPadding = (int) (scale * 5.0f);
        int verticalPadding = (int) (scale * 5.0f);
        submitButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        submitButton.setTextColor(Color.WHITE);
        submitButton.setTextSize(sizeProvider.getBodyTextSize());
        submitButton.setGravity(Gravity.CENTER);
        submitButton.setLayoutParams(submitParams);
        submitButton.setBackgroundColor(Color.parseColor("#50C7FF"));
        submitButton.setText(ratingData.getSubmitTitle());
        // The submit button starts with the shared click dispatcher; showFeedbackView later swaps
        // in the close listener.
        submitButton.setOnClickListener(buttonClickListener);
        // Preferences are applied after the defaults above, so any colors or fonts they set win.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        }
        return submitButton;
    }

    /**
     * Stored in the yesNoLayout field and kept hidden until showRedirectionStep makes it visible.
     */
    private View createYesNoView(Context appContext) {
        yesNoLayout = new LinearLayout(appContext);
        yesNoLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams yesNoParams;
        // Height is the bottom share times the compact height when the full-screen layout is off,
        // and times the expanded height otherwise. This keeps the buttons as tall as the layout's
        // bottom area.
        if (ratingData != null && !ratingData.isFullscreenLayout()) {
            yesNoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) ((activityLayout.getBottomLayoutHeightPer()) * BKActivityLayout.getPopupDimension(false, appContext)));
        } else {
            yesNoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (int) ((activityLayout.getBottomLayoutHeightPer()) * BKActivityLayout.getFullScreenDimension(false, appContext)));
        }
        yesNoLayout.setId(R.id.RATING_YES_NO_VIEW);
        yesNoLayout.setOrientation(LinearLayout.HORIZONTAL);
        yesNoLayout.setWeightSum(2);
        yesNoLayout.setGravity(Gravity.CENTER_VERTICAL);
        yesNoLayout.setLayoutParams(yesNoParams);
        // The button's position follows yesButtonPosition. With 0 the left button is YES with
        // yesButtonLabel; with 1 the right one is. With any other value both buttons get the NO
        // id and noButtonLabel.
        Button yesButton = createRedirectionButton(appContext,
                ratingData.getYesButtonPosition() == 0 ? R.id.RATING_BUTTON_REDIRECTION_YES : R.id.RATING_BUTTON_REDIRECTION_NO,
                ratingData.getYesButtonPosition() == 0 ? ratingData.yesButtonLabel : ratingData.noButtonLabel);
        // A transparent gap between the two buttons, 2 px wide, widened to the item spacing for
        // float buttons so it matches the bottom padding.
        View separator = new View(appContext);
        RelativeLayout.LayoutParams separatorParams = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (ratingData.isFloatButton()) {
            int paddingTopBottom = sizeProvider.getItemSpacing();
            separatorParams.width = paddingTopBottom;
        }
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.TRANSPARENT);
        // Mirrors the rule for the first button, so with a position of 1 the YES id and label end
        // up on the right.
        Button noButton = createRedirectionButton(appContext,
                ratingData.getYesButtonPosition() == 1 ? R.id.RATING_BUTTON_REDIRECTION_YES : R.id.RATING_BUTTON_REDIRECTION_NO,
                ratingData.getYesButtonPosition() == 1 ? ratingData.yesButtonLabel : ratingData.noButtonLabel);
        yesNoLayout.addView(yesButton);
        yesNoLayout.addView(separator);
        yesNoLayout.addView(noButton);
        return yesNoLayout;
    }

    /**
     * Width 0 with weight 1 lets the two buttons split the layout's weight sum of 2 equally. The
     * height uses the same compact or expanded rule as the yes/no layout.
     */
    private Button createRedirectionButton(Context appContext, int id, String text) {
        Button button;
        if (ratingData.isFloatButton()) {
            button = new RoundedButtonOpenSansSemiBold(appContext);
        } else {
            button = new ButtonOpenSansSemiBold(appContext);
        }
        LinearLayout.LayoutParams buttonParam;
        if (ratingData != null && !ratingData.isFullscreenLayout()) {
            buttonParam = new LinearLayout.LayoutParams(0,
                    (int) ((activityLayout.getBottomLayoutHeightPer()) * BKActivityLayout.getPopupDimension(false, appContext)));
        } else {
            buttonParam = new LinearLayout.LayoutParams(0,
                    (int) ((activityLayout.getBottomLayoutHeightPer()) * BKActivityLayout.getFullScreenDimension(false, appContext)));
        }

        button.setId(id);
        button.setTextSize(sizeProvider.getHeaderTextSize());
        button.setBackgroundColor(Color.parseColor("#458bba"));
        button.setCompoundDrawablePadding(5);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTypeface(Typeface.DEFAULT_BOLD);
        button.setTextColor(Color.WHITE);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        buttonParam.weight = 1;
        if (AppState.getInstance().uiPreferences != null) {
            // The preference style is chosen by the button id. An id matching none of these
            // branches gets no preferences.
            if (id == R.id.RATING_BUTTON_SUBMIT_RATING || id == R.id.RATING_BUTTON_SUBMIT_FEEDBACK) {
                AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
                        BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
            } else if (id == R.id.RATING_BUTTON_REDIRECTION_YES) {
                AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
                        BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_YES_BUTTON);
            } else if (id == R.id.RATING_BUTTON_REDIRECTION_NO) {
                AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS,
                        BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_RATING_NO_BUTTON);

            }
        }
        button.setOnClickListener(buttonClickListener);
        button.setLayoutParams(buttonParam);
        return button;
    }

    // Restores the saved step: 1 feedback, 2 redirection, 3 thank you
    private void showStep(Context appContext) {
        if (ratingData.getStep() == 1) {
            showFeedbackView();
        } else if (ratingData.getStep() == 2) {
            showRedirectionStep();
        } else if (ratingData.getStep() == 3) {
            finishWithDelay(appContext);
        }
    }

    /**
     * The logo starts visible. The preferences applied in buildView set its image and may change
     * its visibility, which decides whether it is added.
     */
    private ImageView createLogoView(Context appContext) {
        ImageView logoImage = new ImageView(appContext);
        logoImage.setId(R.id.RATING_LOGO_LAYOUT_ID);
        logoImage.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams logoParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        logoImage.setLayoutParams(logoParams);
        return logoImage;
    }

    /**
     * The rating and redirection views each get their own new callback instances, separate from
     * the submitAction and redirectionListener fields, but each still holds only weak references.
     */
    private void createRatingViews(Context context) {
        ratingView = new BKRatingView(context, ratingData, new RatingActionCallback(this, new WeakReference<>(context)));
        redirectionView = new BKRatingRedirectionView(context, new RedirectionClickListener(this), ratingData);
        feedbackView = new BKRatingFeedbackView(context, ratingData);
    }

    private void playSlideAnimation() {
        // Step 1 is saved before the animation starts, so a rebuild during the slide still
        // restores the feedback step.
        ratingData.setStep(1);
        com.quadavan.activity.ratings.RatingSlideAnimation slideAnimation = new com.quadavan.activity.ratings.RatingSlideAnimation(rootLayout, rootLayout) {
            @Override
            protected void onSlideEnd() {
                RatingActivityController.this.onSlideFinished();
            }
        };
        slideAnimation.setAnimationListener(noOpAnimationListener);
        // If the rating view is already hidden, as it is after showRedirectionStep, the slide
        // plays in reverse. When it ends, onSlideEnd shows the feedback view.
        if (this.ratingView.getVisibility() == View.GONE) {
            slideAnimation.reverse();
        }
        activityLayout.getInnerLayout().startAnimation(slideAnimation);
    }

    private void onSlideFinished() {
        showFeedbackView();
    }

    // Button click handlers
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. A submit goes forward only when the user rating
            // is above 0, and otherwise shows a prompt. Yes and no clicks are passed to the
            // redirection listener.
            int viewId = view.getId();
            if (viewId == R.id.RATING_BUTTON_SUBMIT_RATING) {
                ratingData.setUserRating(ratingData.getUserRating());
                if (ratingData.getUserRating() > 0) {
                    submitAction.onRatingAction();
                } else {
                    Toast.makeText(view.getContext(), "Please rate before submitting.", Toast.LENGTH_SHORT).show();
                }
            } else if (viewId == R.id.RATING_BUTTON_REDIRECTION_YES) {
                redirectionListener.onYesClicked(view);
            } else if (viewId == R.id.RATING_BUTTON_REDIRECTION_NO) {
                redirectionListener.onNoClicked(view);
            }
        }
    };
    /**
     * Installed on the submit button once the feedback view is shown, so that press closes the
     * dialog instead of submitting a rating again.
     */
    private final View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeAction.onDismiss();
        }
    };

    /**
     * A star rating at or above the app store minimum goes to redirection, but only when the app
     * store is allowed. Otherwise feedback is asked for if it is required. Failing both, the rating
     * is sent and the thank-you step follows.
     */
    private void handleStarRating(Context context) {
        // Example: with the app store allowed and a minimum of 4, a rating of 4 goes to
        // redirection. A rating of 3 slides to feedback when feedback is required, and otherwise
        // is sent right away.
        if (ratingData.isAppStoreAllowed() && ratingData.getUserRating() >= ratingData.getAppStoreMinRate()) {
            showRedirectionStep();
        } else if (ratingData.isFeedbackRequired()) {
            playSlideAnimation();
        } else {
            proceedToNext(context);
        }
    }

    /**
     * Depends on submitButton and yesNoLayout from buildView. Step 2 is saved first, the rating
     * view and submit button are hidden, and the yes/no pair and redirection view are shown.
     */
    private void showRedirectionStep() {
        ratingData.setStep(2);
        ratingView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        yesNoLayout.setVisibility(View.VISIBLE);
        activityLayout.setThanksView(redirectionView, false, false, true, false);
        redirectionView.setVisibility(View.VISIBLE);
        this.activityLayout.setSkipVisibility(ratingData.isSkipAllowed());
    }

    /**
     * The slider type compares the rating against the feedback rate, and also against the slider's
     * min value when the type value matches RATING_SLIDER. Any other type uses 0 as the
     * second bound. A rating at or under a bound opens feedback when feedback is required;
     * everything else sends the rating and finishes.
     */
    private void handleSliderRating(Context context) {
        // Example for RATING_SLIDER: with a feedback rate of 3 and a min value of 1, a rating of 2
        // slides to feedback when feedback is required, and a rating of 5 is sent and finishes.
        if (ratingData.getRatingType() == RatingType.RATING_SLIDER.getValue()) {
            if ((ratingData.isFeedbackRequired() && ratingData.getUserRating() <= ratingData.getFeedbackRate())
                    || (ratingData.isFeedbackRequired() && ratingData.getUserRating() <= ratingData.getMinValue())) {
                playSlideAnimation();
            } else {
                proceedToNext(context);
            }
        } else {
            if ((ratingData.isFeedbackRequired() && ratingData.getUserRating() <= ratingData.getFeedbackRate())
                    || (ratingData.isFeedbackRequired() && ratingData.getUserRating() <= 0)) {
                playSlideAnimation();
            } else {
                proceedToNext(context);
            }
        }
    }

    /**
     * When no option is selected, no path forward is taken and only a prompt is shown. Unselected
     * or dislike leads to feedback. Like leads to redirection when the app store is allowed.
     * Anything else sends the rating and finishes.
     */
    private void handleLikeDislikeRating(Context context) {
        // The feedback check comes before the redirection check, so a value that matches both
        // conditions goes to feedback.
        if (!ratingData.isOptionSelected()) {
            Toast.makeText(context, "Please select any one option.", Toast.LENGTH_LONG).show();
        } else {

            if (ratingData.isFeedbackRequired() && (ratingData.getUserRating() == (RatingAction.RATING_UNSELECTED.getValue())
                    || (ratingData.getUserRating() == RatingAction.RATING_DIS_LIKE.getValue()))) {
                playSlideAnimation();
            } else if (ratingData.isAppStoreAllowed() && ratingData.getUserRating() == RatingAction.RATING_LIKE.getValue()) {
                showRedirectionStep();
            } else {
                proceedToNext(context);
            }
        }
    }

    /**
     * Builds two separate thank-you views, one for the description slot and one for the thanks
     * slot, because an Android view can be attached to only one parent.
     */
    private void showThankYou(Context context) {
        activityLayout.setDescriptionView(createThankYouView(context), true);
        activityLayout.setThanksView(createThankYouView(context), true, true, false, false);
    }

    /**
     * Without the full-screen layout the view takes 30% of the layout height; for example, a
     * 1000 px layout gives 300 px. With it the view takes the full layout height.
     */
    private View createThankYouView(Context context) {
        RoundedRelativeLayout thankYouLayout = new RoundedRelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams;
        if (!ratingData.isFullscreenLayout()) {
            // getHeight returns the laid-out height, so the 30% share depends on the layout having
            // been measured.
            int feedbackViewHeight = (int) (0.3 * activityLayout.getHeight());
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, feedbackViewHeight);
        } else {
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, activityLayout.getHeight());
        }
        thankYouLayout.setLayoutParams(layoutParams);
        thankYouLayout.setGravity(Gravity.CENTER);
        TextView thankYouText = new TextViewOpenSansRegular(context);
        thankYouText.setPadding(15, 15, 15, 15);
        thankYouText.setTextSize(sizeProvider.getTitleTextSize());
        thankYouText.setTextColor(Color.parseColor("#717171"));
        // The text reuses its container's layout params, so it gets the same width and height as
        // the rounded layout around it.
        thankYouText.setLayoutParams(layoutParams);
        thankYouText.setGravity(Gravity.CENTER);
        thankYouText.setBackgroundResource(R.drawable.rounded_corners_blue);
        if (AppState.getInstance().uiPreferences != null) {
            // When preferences exist, the inner layout's style is reset to the default before the
            // thank-you text preferences are applied.
            activityLayout.setInnerLayoutStyleToDefault();
            AppState.getInstance().uiPreferences.setPreferencesForTextView(thankYouText, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }
        // A non-empty thank-you message replaces the default thank-you label as the message text.
        if (ratingData.getThankYouMessage().isEmpty()) {
            thankYouText.setText(R.string.thank_you_label);
        } else {
            thankYouText.setText(ratingData.getThankYouMessage());
        }

        thankYouLayout.addView(thankYouText);
        return thankYouLayout;
    }

    /**
     * Sends and records the rating first, then shows the thank-you step and schedules the exit.
     */
    private void proceedToNext(Context context) {
        submitRating(context);
        finishWithDelay(context);
    }

    private void finishWithDelay(Context context) {
        // Step 3 is saved before the thank-you view is shown, so a rebuild skips straight to
        // finishing.
        ratingData.setStep(3);
        showThankYou(context);
        // The no-argument Handler binds to the calling thread's looper, so this must be called
        // from a thread with a looper, such as the UI thread. The 800 ms delay keeps the thank-you
        // message on screen before the exit animations run.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(rootLayout);
                slideOutView(rootLayout);
            }
        }, 800);
    }

    /**
     * Turns a rating action from the rating view or the submit button into the handler for the
     * rating type. It does nothing if the controller or the context has already been collected.
     */
    private static final class RatingActionCallback implements RatingListener {
        private final WeakReference<RatingActivityController> ownerRef;
        private final WeakReference<Context> contextRef;

        public RatingActionCallback(RatingActivityController owner, WeakReference<Context> context) {
            contextRef = context;
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onRatingAction() {
            RatingActivityController controller = ownerRef.get();
            if (controller == null) {
                return;
            }
            // The rating type picks the handler. Any value other than
            // like/dislike or star is handled as a slider.
            if (controller.ratingData.getRatingType() == RatingType.RATING_LIKE_DISLIKE.getValue()) {
                Context context = contextRef.get();
                if (context != null) {
                    controller.handleLikeDislikeRating(context);
                }
            } else if (controller.ratingData.getRatingType() == RatingType.RATING_STAR.getValue()) {
                Context context = contextRef.get();
                if (context != null) {
                    controller.handleStarRating(context);
                }
            } else {
                Context context = contextRef.get();
                if (context != null) {
                    controller.handleSliderRating(context);
                }
            }
        }
    }

    /**
     * On dismiss, it sends the rating and finishes, using the context captured when the controller
     * was built.
     */
    private static final class DismissCallback implements RatingDismissListener {
        private final WeakReference<RatingActivityController> ownerRef;
        private final WeakReference<Context> contextRef;

        public DismissCallback(RatingActivityController owner, WeakReference<Context> context) {
            this.contextRef = context;
            ownerRef = new WeakReference<RatingActivityController>(owner);
        }

        @Override
        public void onDismiss() {
            RatingActivityController controller = ownerRef.get();
            controller.proceedToNext(contextRef.get());
        }
    }

    /**
     * Handles the redirection answer. Both answers first report the result to the static external
     * listener, if one is set.
     */
    private static final class RedirectionClickListener implements com.quadavan.activity.ratings.views.RedirectionButtonListener {
        private final WeakReference<RatingActivityController> ownerRef;

        public RedirectionClickListener(RatingActivityController owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onYesClicked(View view) {
            RatingActivityController controller = ownerRef.get();
            if (controller == null) {
                return;
            }
            if (externalListener != null) {
                externalListener.onRedirectionResult(true);
            }
            // The rating is sent before the store is opened, so it is recorded even when no store
            // page can be shown. The survey listener is told the activity has finished before the
            // store intent starts.
            controller.submitRating(view.getContext());
            controller.surveyListener.onActivityFinished();
            controller.openPlayStore(view.getContext());
        }

        @Override
        public void onNoClicked(View view) {
            RatingActivityController controller = ownerRef.get();
            if (controller == null) {
                return;
            }
            if (externalListener != null) {
                externalListener.onRedirectionResult(false);
            }
            // The no path shows the thank-you view and then sends the rating and runs the delayed
            // exit.
            controller.showThankYou(view.getContext());
            controller.proceedToNext(view.getContext());
        }
    }

    /**
     * Tries the market scheme first. If no app handles it, the same details page is opened as a
     * web URL. If nothing handles that either, or on other exceptions, it is only logged.
     */
    public void openPlayStore(Context context) {
        // The package name of the given context picks which store page opens, so it is the running
        // app's own listing.
        String appPackageName = context.getPackageName();
        try {
            String url = "market://details?id=" + appPackageName;
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException anfe) {
            String url = "https://play.google.com/store/apps/details?id=" + appPackageName;
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ex) {
                BKUtilLogger.showErrorLog("bk_test", "Exception Occured, Can't open the app in google play store.", ex);
            }
        } catch (Exception ex) {
            BKUtilLogger.showErrorLog("bk_test", "Exception Occured, Can't open the app in google play store.", ex);
        }
    }

    /**
     * Builds the request JSON from the activity details and sends it, then records the activity id
     * and type with the flag false.
     */
    private void submitRating(Context context) {
        JSONObject jsonObject = new RatingsRequest().toJson(activityDetails);
        new ApiRequestSender(context).send(jsonObject);
        new ActivityRecorder(context).recordActivity(activityDetails.getActivityId(), activityDetails.getActivityType(), false);
    }

    /**
     * Shifts the view 45 px to the left over 350 ms. fillAfter keeps it at the end position until
     * the slide-in takes over through slideOutListener.
     */
    private void slideOutView(View view) {
        TranslateAnimation animation = new TranslateAnimation(0.0f, -45.0f, 0.0f, 0.0f);
        view.setAnimation(animation);
        animation.setAnimationListener(slideOutListener);
        animation.setDuration(350);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    private void slideInView(View view) {
        ScreenDimensions activityDimensionsHolder = new ScreenDimensions(view.getContext());
        // Moves the view from 45 px left to a full screen width right over 700 ms, taking it off
        // screen; for example, a 1080 px screen gives a 1125 px move. The listener then reports
        // the activity as finished.
        TranslateAnimation animation = new TranslateAnimation(-45.0f, activityDimensionsHolder.getScreenWidth(), 0.0f, 0.0f);
        view.setAnimation(animation);
        animation.setAnimationListener(slideInListener);
        animation.setDuration(700);
        animation.setFillAfter(true);
        view.startAnimation(animation);
    }

    /**
     * An instance method that writes the static field, so setting it on one controller changes it
     * for all of them, and each call replaces the previous listener.
     */
    public void setExternalListener(com.quadavan.activity.ratings.views.RedirectionResultListener externalListener) {
        RatingActivityController.externalListener = externalListener;
    }
}
