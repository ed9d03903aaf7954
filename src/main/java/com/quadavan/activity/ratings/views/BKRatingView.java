/*
 * Builds the on-screen form of one rating question from a RatingDetails object and writes each
 * answer the user gives back into that same object. The constructor reads the rating type and
 * screen size, then buildLayout stacks a header text above a container whose content is chosen by
 * type: a slider, a like/dislike button pair, an emoji bar, or a star bar for any other type
 * value. The slider path shares sliderValueView between createSelectedValueView, createSeekBar,
 * updateRating and SliderProgressUpdater, so the label view must exist before the seek bar is
 * built. When AppState's uiPreferences is present, it restyles most widgets after their defaults
 * are set.
 */
package com.quadavan.activity.ratings.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activity.ratings.RatingConstants.RatingAction;
import com.quadavan.activity.ratings.RatingConstants.RatingType;
import com.quadavan.activity.ratings.RatingListener;
import com.quadavan.activity.ratings.RatingStyler;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;
import com.quadavan.uicomponents.BKUIRatingBar;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawableFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Root view for one rating question: a header with the title, then a slider, a like/dislike pair
 * or a star/emoji bar, chosen by ratingData.getRatingType(). Every user choice is written back into
 * ratingData through setUserRating.
 */
public class BKRatingView extends RelativeLayout {

    public int ratingValue = 0;
    /**
     * Bar sizing value: the constructor sets it to 35% of 35% of the screen height, and
     * createChoiceButton overwrites it with 20% of that 35%. Only getRatingBar reads it, to set
     * the top margin.
     */
    int ratingSize = 0;
    private RatingDetails ratingData = null;
    /**
     * Copied once from ratingData in the constructor, so later changes to the rating type in
     * ratingData do not change which widget createRatingContainer builds.
     */
    private final int ratingType;
    private final ScreenDimensions screenDimensions;
    /**
     * Both fields are created only for the like/dislike type, before their containers are built,
     * because buttonClickListener toggles both of them whichever button is clicked.
     */
    private Button firstButton = null;
    private Button secondButton = null;



    /**
     * Wraps the result of buildLayout as this view's single child. ratingData is kept and later
     * written to by every answer widget, so the caller sees the user's choice by reading the same
     * object.
     */
    public BKRatingView(final Context context, RatingDetails ratingData, RatingListener listener) {
        super(context);
        this.ratingData = ratingData;
        this.ratingData.getRatingType();
        RatingType.RATING_STAR.getValue();
        // The value from getRatingType() picks the widget here and in createRatingContainer; it is
        // compared with the RatingType values, not used as a count of stars.
        ratingType = this.ratingData.getRatingType();

        // Must be set before buildLayout, because createHeaderView reads its margin and text size.
        screenDimensions = new ScreenDimensions(context);
        // Computed before buildLayout because getRatingBar uses it for the star or emoji bar
        // margin. For a 2000 px tall screen, getScreenHeightWidth(false) gives 700 and ratingSize
        // is 245.
        ratingSize = (int) (getScreenHeightWidth(false) * 0.35);
        addView(buildLayout());
    }

    /**
     * RatingStyler.applyStyle runs before any child is created, so it can affect the widgets built
     * afterwards. The header must be created first, because the rating container is placed BELOW
     * the header's id.
     */
    public RelativeLayout buildLayout() {
        RelativeLayout surveyContainer = new RelativeLayout(getContext());
        RatingStyler styler = new RatingStyler(getContext());
        styler.applyStyle();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The header's id, ID_HEADER_LAYOUT, is what the rating container's BELOW rule refers to.
        // If the header is not added to the same parent, that rule has no anchor.
        surveyContainer.addView(createHeaderView());
        surveyContainer.addView(createRatingContainer());
        surveyContainer.setLayoutParams(params);
        return surveyContainer;
    }

    /**
     * Default padding, size, colour and centring are set first. uiPreferences is applied
     * afterwards, so its settings override those defaults, and the title text is set last. At most
     * four lines of title are shown.
     */
    private TextView createHeaderView() {

        TextView headerView = new TextViewOpenSansRegular(getContext());
        RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int verticalPadding = screenDimensions.getMarginLarge();
        int horizontalPadding = (int) ChartMath.dpToPx(5);
        headerView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        headerView.setId(R.id.ID_HEADER_LAYOUT);
        headerView.setMaxLines(4);
        headerView.setTextSize(screenDimensions.getBodyTextSize());
        headerView.setTextColor(Color.parseColor("#777777"));
        headerView.setGravity(Gravity.CENTER);
        headerView.setLayoutParams(headerLayoutParams);

        // Without uiPreferences the header keeps its defaults and only an error log is written;
        // layout continues either way.
        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        headerView.setText(ratingData.getTitle());
        return headerView;
    }

    /**
     * Returns an outer container of fixed height with an inner layout centred in it. The inner
     * layout holds exactly one answer widget, chosen by comparing ratingType with the RatingType
     * values.
     */
    private View createRatingContainer() {
        RelativeLayout.LayoutParams indicatorLayoutParams;

        double factor;
        int height;
        RelativeLayout ratingContainer = new RelativeLayout(getContext());
        ratingContainer.setContentDescription("ratingView");
        // Without the full-screen layout the rating area takes a share of the container height, 70%
        // in portrait and 50% in landscape; a 1000 px container gives 700 or 500 px. With it, it
        // takes the full-screen container height instead.
        if (!ratingData.isFullscreenLayout()) {
            if (this.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                factor = .7;
                height = BKActivityLayout.getPopupDimension(false, this.getContext());
            } else {
                factor = .5;
                height = BKActivityLayout.getPopupDimension(false, this.getContext());
            }
            indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * factor));
        } else
            indicatorLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BKActivityLayout.getFullScreenDimension(false, this.getContext()));
        // Anchors this container under the header view created by createHeaderView.
        indicatorLayoutParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        ratingContainer.setLayoutParams(indicatorLayoutParams);
        RelativeLayout ratingLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams ratingContainerLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ratingLayout.setLayoutParams(ratingContainerLayoutParams);
        // The comparison order matters: slider first, then like/dislike. Every other value,
        // including emoji and any unknown type, falls through to getRatingBar, which then picks
        // between emoji and star.
        if (ratingType == RatingType.RATING_SLIDER.getValue()) {
            ratingLayout.addView(getSliderBar());
        } else if (ratingType == RatingType.RATING_LIKE_DISLIKE.getValue()) {
            // The buttons exist before createChoiceButton attaches buttonClickListener, which
            // dereferences both fields on any click.
            secondButton = new Button(this.getContext());
            firstButton = new Button(this.getContext());
            // Container ids 101 and 102 and button ids 200 and 300. A relativeId of 0 marks the
            // like button; the dislike container is placed RIGHT_OF container 101. The click
            // listener switches on 200 and 300, so these values must stay in step with it.
            LinearLayout firstChoiceContainer = createChoiceButton(101, 0, firstButton, 200);
            LinearLayout secondChoiceContainer = createChoiceButton(102, 101, secondButton, 300);
            ratingLayout.setGravity(Gravity.CENTER);
            ratingLayout.addView(firstChoiceContainer);
            ratingLayout.addView(secondChoiceContainer);
        } else {
            ratingLayout.addView(getRatingBar());
        }
        ratingContainer.addView(ratingLayout);
        return ratingContainer;
    }

    /**
     * Stacks, in this order, the selected-value label, the seek bar and the min/max labels
     * vertically. createSelectedValueView must run before createSeekBar, because the seek bar's
     * listeners and updateRating write to sliderValueView.
     */
    private View getSliderBar() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        linearLayout.addView(createSelectedValueView());
        linearLayout.addView(createSeekBar(ratingData.getMinValue()));
        linearLayout.addView(createSliderLabels());
        linearLayout.setLayoutParams(layoutParams);

        return linearLayout;
    }

    /**
     * Builds four text views in one RelativeLayout. The two numbers share the top row, start- and
     * end-aligned across the full width, and the two labels sit BELOW their number by id. Each is
     * restyled by uiPreferences when it is present.
     */
    private View createSliderLabels() {

        RelativeLayout layout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        /*MIN_POSITION*/
        TextView minPositionTv = new TextView(getContext());
        // The slider's lowest value is ratingData.getMinValue() and its highest is
        // getMaxValue(); these labels show those two numbers, and the texts below show
        // getMinLabel() and getMaxLabel().
        minPositionTv.setText(String.valueOf(ratingData.getMinValue()));
        minPositionTv.setGravity(Gravity.START);
        minPositionTv.setId(R.id.SLIDER_MIN_POSITION);
        minPositionTv.setPadding(20, 0, 0, 0);
        minPositionTv.setLayoutParams(layoutParams);

        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(minPositionTv, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minPosition in rating");
        }
        layout.addView(minPositionTv);

        /*MIN_LABEL*/
        RelativeLayout.LayoutParams layoutLabelParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView minLabelTv = new TextView(getContext());
        minLabelTv.setText(ratingData.getMinLabel());
        minLabelTv.setGravity(Gravity.START);
        minLabelTv.setTextSize(12);
        minLabelTv.setId(R.id.SLIDER_MIN_LABEL);
        minLabelTv.setPadding(20, 0, 0, 0);
        // Positions this label under the min number through the SLIDER_MIN_POSITION id set above;
        // the max label uses SLIDER_MAX_POSITION the same way.
        layoutLabelParams.addRule(RelativeLayout.BELOW, R.id.SLIDER_MIN_POSITION);
        minLabelTv.setLayoutParams(layoutLabelParams);

        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(minLabelTv, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_LABEL_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minLabelTv in rating");
        }
        layout.addView(minLabelTv);

        /*MAX_POSITION*/
        RelativeLayout.LayoutParams maxPositionLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView maxPositionTv = new TextView(getContext());
        maxPositionTv.setText(String.valueOf(ratingData.getMaxValue()));
        maxPositionTv.setId(R.id.SLIDER_MAX_POSITION);
        maxPositionTv.setGravity(Gravity.END);
        maxPositionTv.setPadding(0, 0, 20, 0);
        maxPositionTv.setLayoutParams(maxPositionLayoutParams);

        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(maxPositionTv, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxPosition in rating");
        }
        layout.addView(maxPositionTv);

        /*MAX_LABEL*/
        RelativeLayout.LayoutParams maxLabelLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView maxLabelTv = new TextView(getContext());
        maxLabelTv.setText(ratingData.getMaxLabel());
        maxLabelTv.setId(R.id.SLIDER_MAX_LABEL);
        maxLabelTv.setTextSize(12);
        maxLabelTv.setGravity(Gravity.END);
        maxLabelTv.setPadding(0, 0, 20, 0);
        maxLabelLayoutParams.addRule(RelativeLayout.BELOW, R.id.SLIDER_MAX_POSITION);
        maxLabelTv.setLayoutParams(maxLabelLayoutParams);

        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(maxLabelTv, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_LABEL_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxLabelTv in rating");
        }
        layout.addView(maxLabelTv);

        return layout;
    }

    /**
     * Text view showing the current slider value. It is null until createSelectedValueView runs,
     * and updateRating and SliderProgressUpdater both write to it.
     */
    private TextView sliderValueView;

    /**
     * The bar counts from 0, while ratings count from getMinValue(); every read and write adds
     * or subtracts that offset. With 1 and 10 the max is 9, and progress 4 means rating 5.
     */
    public View createSeekBar(final int minPosition) {
        BKUtilLogger.showDebugLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
        final SeekBar seekBar = new SeekBar(getContext());
        LinearLayout.LayoutParams seekBarLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        seekBarLayoutParams.gravity = Gravity.CENTER;
        // If getMaxValue() is not above getMinValue() the max is zero or less, and the
        // label position in SliderProgressUpdater divides by this max.
        seekBar.setMax(ratingData.getMaxValue() - ratingData.getMinValue());
        seekBar.setPadding(40, 0, 40, 0);
        seekBar.setMinimumHeight(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress, this.getContext().getTheme()));
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_control, this.getContext().getTheme()));
        } else {
            seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress));
            seekBar.setThumb(getResources().getDrawable(R.drawable.slider_control));
        }
        if (AppState.getInstance().uiPreferences != null)
            AppState.getInstance().uiPreferences.setPreferencesForSeekBar(seekBar, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivitySeekBarTypes.BKACTIVITY_SEEKBAR);
        else
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minPosition in rating");

        // Runs once after the first layout pass, so any earlier answer stored in ratingData is
        // shown on the bar, then unregisters itself. A stored rating of 0 is treated as no answer
        // and leaves the bar at progress 0. With a minimum of 1 and a stored 5, progress becomes 4
        // and the label shows 5.
        seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                int userRating = ratingData.getUserRating();
                int progress = userRating - ratingData.getMinValue();
                if (userRating != 0) {
                    seekBar.setProgress(progress);
                    updateRating(userRating);
                }
                // Removing the listener stops later layout passes from resetting the bar to the
                // stored value after the user has moved it.
                if (seekBar.getViewTreeObserver().isAlive()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                }
            }
        });

        // A single runnable is reused for every change, so only the latest progress value is held.
        final SliderProgressUpdater progressUpdater = new SliderProgressUpdater(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean userAction) {
                // Dropping the pending run before posting the new one means rapid changes move the
                // label once per message-loop turn, for the newest progress. The run also happens
                // after layout, when seekBar.getWidth() and the label width are known.
                seekBar.removeCallbacks(progressUpdater);
                progressUpdater.setCurrentProgress(progress);

                seekBar.post(progressUpdater);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Only the end of a touch stores the rating; onProgressChanged only moves the label.
            // Progress changes that come without a touch gesture therefore update the label but
            // not ratingData.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int ratingAndIndex = ratingData.getMinValue() + seekBar.getProgress();
                BKUtilLogger.showErrorLog("bk", "Slider rating value::" + ratingAndIndex);
                updateRating(ratingAndIndex);
            }
        });

        return seekBar;
    }

    /**
     * Shows the value in the slider label and stores it in ratingData unchanged; callers pass the
     * rating already offset by getMinValue(). It depends on sliderValueView, so it is valid only
     * for the slider type.
     */
    public void updateRating(int ratingValue) {
        BKUtilLogger.showErrorLog("bk", "Slider rating value::" + ratingValue);
        sliderValueView.setText(String.valueOf(ratingValue));
        ratingData.setUserRating(ratingValue);
    }

    /**
     * The label starts at getMinValue(), matching progress 0. Its WRAP_CONTENT width is what
     * SliderProgressUpdater halves to centre it over the thumb.
     */
    private View createSelectedValueView() {
        RelativeLayout view = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sliderValueView = new TextView(getContext());
        sliderValueView.setId(R.id.SLIDER_SELECTED_POSITION);
        sliderValueView.setLayoutParams(layoutParams);
        sliderValueView.setPadding(5, 0, 5, 0);
        sliderValueView.setText(String.valueOf(ratingData.getMinValue()));
        if(AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(sliderValueView, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_TEXT_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxLabelTv in rating");
        }

        view.addView(sliderValueView);
        return view;
    }

    /**
     * content becomes the button's id and is matched by buttonClickListener. A non-zero relativeId
     * both places the container to the right of that id and selects the dislike drawable and
     * style; zero gives the like button with no position rule.
     */
    private LinearLayout createChoiceButton(int id, int relativeId, Button button, int content) {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setId(id);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Overwrites ratingSize on each call; in the like/dislike path no later code reads it.
        ratingSize = (int) (getScreenHeightWidth(false) * 0.2);
        if (relativeId != 0)
            layoutParams.addRule(RelativeLayout.RIGHT_OF, relativeId);
        linearLayout.setLayoutParams(layoutParams);
        button.setId(content);
        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (relativeId != 0) {
            button.setBackgroundResource(R.drawable.rating_dislike_selector);
            if(AppState.getInstance().uiPreferences != null) {
                AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityButtonTypes.BACTIVITY_RATING_DISLIKE_BUTTON);
            }
        } else {
            button.setBackgroundResource(R.drawable.rating_like_selector);
            if(AppState.getInstance().uiPreferences != null) {
                AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityButtonTypes.BACTIVITY_RATING_LIKE_BUTTON);
            }
        }
        button.setLayoutParams(buttonLayoutParams);
        button.setOnClickListener(buttonClickListener);
        linearLayout.addView(button);
        return linearLayout;
    }

    // handles clicks on the like (200) and dislike (300) buttons
    final OnClickListener buttonClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any click on either choice marks an option as selected, before the rating itself is
            // stored.
            ratingData.setOptionSelected(true);
            // Ids other than 200 and 300 fall through with no rating stored, though
            // setOptionSelected(true) has already run. Setting both pressed and selected on one
            // button and clearing them on the other keeps exactly one choice highlighted.
            switch (v.getId()) {
                case 200:
                    BKUtilLogger.showDebugLog("bk_test", " Ratings like clicked");
                    firstButton.setPressed(true);
                    firstButton.setSelected(true);
                    secondButton.setSelected(false);
                    secondButton.setPressed(false);
                    ratingData.setUserRating(RatingAction.RATING_LIKE.getValue());

                    break;
                case 300:
                    BKUtilLogger.showDebugLog("bk_test", " Ratings dislike clicked");
                    firstButton.setPressed(false);
                    firstButton.setSelected(false);
                    secondButton.setSelected(true);
                    secondButton.setPressed(true);
                    ratingData.setUserRating(RatingAction.RATING_DIS_LIKE.getValue());
                    break;
            }

        }
    };

    private StateListDrawable getImageResourceID() {
        return CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(), true);
    }

    /**
     * Star type uses one active and one inactive bitmap; emoji type uses five of each, one per
     * level. Only the emoji branch is taken when getRatingType() matches RATING_EMOJI.
     */
    private View getRatingBar() {

        BKUIAbsRatingBar ratingBar;
        RelativeLayout.LayoutParams ratingLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ratingLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        // With ratingSize 245 the top margin is 85 px.
        int margin = (int) (ratingSize * 0.35);
        ratingLayout.setMargins(0, margin, 0, 0);
        // The default star bitmaps are decoded first, because their size becomes the target size
        // for every custom star and emoji bitmap below.
        Bitmap activeMark = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_selected_new);
        Bitmap inactiveMark = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_unselected_new);
        final int fixedHeight = activeMark.getHeight();
        final int fixedWidth = activeMark.getWidth();

        final List<Bitmap> activeBitmaps = new ArrayList<>();
        final List<Bitmap> inactiveBitmaps = new ArrayList<>();

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setRatingSelectorResource(activeBitmaps, inactiveBitmaps, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_STAR_RATING);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - star rating");
        }

        // Custom stars replace the defaults only when both lists have at least one bitmap, and
        // only the first of each is used, scaled toward the default star's size.
        if (activeBitmaps.size() > 0 && inactiveBitmaps.size() > 0) {
            activeMark = activeBitmaps.get(0);
            activeMark = scaleBitmap(activeMark, fixedWidth, fixedHeight);

            inactiveMark = inactiveBitmaps.get(0);
            inactiveMark = scaleBitmap(inactiveMark, fixedWidth, fixedHeight);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - star rating : minimum size is 1 for selected and unselected star list");
        }

        // The five defaults run from very bad to very good, and decodeBitmaps returns mutable
        // lists, so the clear and refill below can replace them in place.
        final List<Bitmap> emojiActiveMark = decodeBitmaps(R.drawable.verybad_smiley_select, R.drawable.bad_smiley_select,
                R.drawable.nuetral_smiley_select, R.drawable.good_smiley_select, R.drawable.verygood_smiley_select);
        final List<Bitmap> emojiInactiveMark = decodeBitmaps(R.drawable.verybad_smiley_defult, R.drawable.bad_smiley_defult,
                R.drawable.nuetral_smiley_defult, R.drawable.good_smiley_defult, R.drawable.verygood_smiley_defult);

        final List<Bitmap> customEmojiActiveMark = new ArrayList<>();
        final List<Bitmap> customEmojiInactiveMark = new ArrayList<>();

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setRatingSelectorResource(customEmojiActiveMark, customEmojiInactiveMark, BKActivityTypes.ACTIVITY_RATINGS, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - emoji rating");
        }

        // Custom emojis are used only when both lists have at least five entries. Just the first
        // five of each are taken, so extra entries are ignored and the level count stays five.
        if (customEmojiActiveMark.size() >= 5 && customEmojiInactiveMark.size() >= 5) {
            emojiActiveMark.clear();
            emojiInactiveMark.clear();
            for (int i = 0; i < 5; i++) {
                emojiActiveMark.add(scaleBitmap(customEmojiActiveMark.get(i), fixedWidth, fixedHeight));
                emojiInactiveMark.add(scaleBitmap(customEmojiInactiveMark.get(i), fixedWidth, fixedHeight));
            }
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Rating - emoji rating : minimum size is 5 for active and inactive emojis");
        }

        // Both bar types restore the stored rating from ratingData and write every change back as
        // an int, cutting off any fraction of the float rating.
        if (ratingData.getRatingType() == RatingType.RATING_EMOJI.getValue()) {
            ratingBar = new BKUIEmojiBar(getContext(), emojiActiveMark, emojiInactiveMark);
            ratingBar.setLayoutParams(ratingLayout);
            ratingBar.setRating(toRatingValue(ratingData.getUserRating()));

            ratingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
                    ratingData.setUserRating(toRatingValue((int) rating));
                }
            });
        } else {
            ratingBar = new BKUIRatingBar(getContext(), activeMark, inactiveMark);
            ratingBar.setLayoutParams(ratingLayout);
            ratingBar.setRating(ratingData.getUserRating());

            ratingBar.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingChangeListener() {
                @Override
                public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {
                    ratingData.setUserRating((int) rating);
                }
            });

        }
        return ratingBar;
    }

    private int toRatingValue(int ratingValue) {
        return ratingValue;
    }

    /**
     * isWidth true gives 70% of the display width and false gives 35% of its height; a 1920 px
     * tall display gives 672 with false.
     */
    private int getScreenHeightWidth(boolean isWidth) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return isWidth ? (int) (outMetrics.widthPixels * 0.7) : (int) (outMetrics.heightPixels * 0.35);
    }

    // scales by the height-to-width ratio of the target size when the bitmap exceeds it
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newheight) {

        // Bitmaps under the size in this test are returned as the same object, unscaled. When
        // scaling happens, both sides are multiplied by height/width: a 100 by 50 target gives a
        // ratio of 0.5 and a 50 by 25 result.
        if (newWidth < bitmap.getHeight() || newheight < bitmap.getWidth()) {
            float targetHeight = newheight;
            float targetWidth = newWidth;
            float ratio = targetHeight / targetWidth;
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (targetWidth * ratio),
                    (int) (targetHeight * ratio), true);
            return scaledBitmap;
        }
        return bitmap;

    }

    /**
     * Decodes the resources in the order given, so list index i matches the i-th id.
     */
    private List<Bitmap> decodeBitmaps(int... ids) {
        final List<Bitmap> emojis = new ArrayList<>();
        for (int id : ids) {
            emojis.add(BitmapFactory.decodeResource(getContext().getResources(), id));
        }
        return emojis;
    }

    /**
     * Moves the value label over the thumb and shows the rating, offset from the raw progress by
     * getMinValue().
     */
    private class SliderProgressUpdater implements Runnable {
        /**
         * The seek bar this runnable measures. progressValue is the raw progress from
         * onProgressChanged, counted from 0.
         */
        private final SeekBar seekBar;
        private int progressValue;

        public SliderProgressUpdater(SeekBar seekBar) {
            this.seekBar = seekBar;
        }

        public void setCurrentProgress(int progressValue) {
            this.progressValue = progressValue;
        }

        @Override
        public void run() {
            // Converts raw progress back to the rating scale, so progress 4 with a minimum of 1
            // shows 5.
            int value = ratingData.getMinValue() + progressValue;
            sliderValueView.setText(String.valueOf(value));
            // 80 is the seek bar's horizontal padding (40 + 40), subtracted to find the thumb position.
            int paddingVal = 80;
            // The thumb spans the bar width minus padding, scaled by progress/max, then shifted
            // left by half the label width and right by the 40 px left padding. With width 1080,
            // max 9, progress 4 and a 40 px label: 1000 × 0.444 − 20 + 40 ≈ 464 px.
            float position = ((seekBar.getWidth() - paddingVal) * (progressValue * 1.0f / seekBar.getMax())) - sliderValueView.getWidth() / 2 + 40;
            sliderValueView.setX(position);

        }
    }
}
