/*
 * Builds the rating activity's view tree. createInnerLayout makes a centered container and adds
 * the header, app logo, description and bottom sections, which are chained by id: the header sits
 * below the logo, the description below the header, and the bottom either below the description or
 * pinned to the parent's bottom. Each section is sized either from getDialogSize or from
 * getFullScreenDimension, chosen by ratingDetails.isFullscreenLayout(). loadActivityData must set
 * ratingDetails before the create methods run, because a null value changes the branch each one
 * takes. Colors and backgrounds come from AppState's uiPreferences when present, with an error log
 * otherwise.
 */
package com.quadavan.activity.ratings.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.ratings.pojos.RatingDetails;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

/**
 * Rating-specific layout built on BKActivityLayout. Every section switches between a dialog size
 * and a full-screen size based on ratingDetails.isFullscreenLayout().
 */
public class BKRatingActivityLayout extends BKActivityLayout {

    /**
     * Set only by loadActivityData. Each sizing method checks it for null before reading
     * isFullscreenLayout or isFloatButton, so a missing value falls to a fixed branch instead of
     * throwing.
     */
    private RatingDetails ratingDetails;

    @Override
    protected void loadActivityData(ActivityController activityController) {
        ratingDetails = activityController.getRatingDetails();
    }

    /**
     * 
     * @param context
     */
    public BKRatingActivityLayout(Context context) {
        super(context);
    }

    /**
     * 
     * @param context
     * @param activityType
     * @param surveyStyle
     * @param surveyController
     */
    public BKRatingActivityLayout(Context context, BKActivityTypes activityType, SurveyActivityConfig surveyStyle,
            ActivityController surveyController) {
        super(context, activityType, surveyStyle, surveyController);
    }

    /**
     * Returns a dialog dimension as a fraction of the display. In portrait it is 80% of the width
     * or 35% of the height; otherwise 60% or 60%. For example, a 1080-pixel-wide display in
     * portrait gives a width of 864.
     */
    public static int getDialogSize(boolean width, Context context) {
        // If the window service is unavailable, displayMetrics keeps its zero fields and every
        // size returned is 0.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
        }

        if (width) {
            // Any orientation other than portrait takes the 60% branch. For height, a
            // 2000-pixel-tall portrait display gives 0.35 × 2000 = 700.
            if (DeviceConfigUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                return (int) (displayMetrics.widthPixels * 0.8);
            } else {
                return (int) (displayMetrics.widthPixels * 0.60);
            }
        } else {
            if (DeviceConfigUtil.getOrientation(context) == Configuration.ORIENTATION_PORTRAIT) {
                return (int) (displayMetrics.heightPixels * 0.35);
            } else {
                return (int) (displayMetrics.heightPixels * 0.6);
            }
        }
    }

    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        RelativeLayout.LayoutParams headerParams = null;
        // In dialog mode the header is as wide as the dialog and its height wraps its content.
        if (ratingDetails != null && !ratingDetails.isFullscreenLayout()) {
            headerParams = new RelativeLayout.LayoutParams(getDialogSize(true, context), ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (ratingDetails != null && ratingDetails.isFullscreenLayout()) {
            // A full-screen header is 15% of the full-screen height in portrait and 13% in
            // landscape; for example, 0.15 × 2000 = 300 pixels.
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                headerParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context),
                        (int) (getFullScreenDimension(false, context) * 0.15));
            } else {
                headerParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context),
                        (int) (getFullScreenDimension(false, context) * 0.13));
            }
        } else {
            // Reached only when ratingDetails is null, and it falls back to the dialog width.
            headerParams = new RelativeLayout.LayoutParams(getDialogSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The header is placed below the app logo even though createInnerLayout adds it first,
        // because RelativeLayout resolves this rule by id and not by the order views are added.
        headerParams.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(headerParams);
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        // When uiPreferences is null, colors is left as its constructor made it, and that color is
        // still applied below.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Rating activity - header bg color.");
        }

        headerLayout.setBackgroundColor(colors.getColor());

        return headerLayout;
    }

    /**
     * Description Layout
     * 
     * @return
     */
    @SuppressWarnings("deprecation")
    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Rat");
        RelativeLayout.LayoutParams descParams = null;
        // In dialog mode the description is stacked under the header and wraps its content.
        if (ratingDetails != null && !ratingDetails.isFullscreenLayout()) {
            descParams = new RelativeLayout.LayoutParams(getDialogSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            descParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        } else {
            // In full-screen mode, and also when ratingDetails is null, the description is
            // anchored both below the header and above the bottom section, so it spans the space
            // between them.
            descParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            descParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
            descParams.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }

        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(descParams);

        return descriptionLayout;
    }

    /**
     * @return bottomLayout
     */
    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout-Rat");
        RelativeLayout.LayoutParams bottomParams = null;
        // The bottom height is getBottomLayoutHeightPer() times the dialog or full-screen height.
        // For example, in dialog mode without float buttons and a 0.35 × 2000 = 700-pixel dialog
        // height, that is 0.2 × 700 = 140.
        if (ratingDetails != null && !ratingDetails.isFullscreenLayout()) {
            bottomParams = new RelativeLayout.LayoutParams(getDialogSize(true, context),
                    (int) (getBottomLayoutHeightPer() * getDialogSize(false, context)));
            bottomParams.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        } else {
            // In full-screen mode, or when ratingDetails is null, the bottom section is pinned to
            // the parent's bottom edge instead of being chained under the description.
            bottomParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, getContext()),
                    (int) (getBottomLayoutHeightPer() * getFullScreenDimension(false, getContext())));
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(bottomParams);
        // Lets this section's children draw beyond its bounds.
        bottomLayout.setClipChildren(false);

        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Rating activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(colors.getColor());
        return bottomLayout;
    }

    /**
     * @return mainLayout
     */
    @SuppressWarnings("deprecation")
    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams mainParams = null;
        // Dialog mode replaces the plain layout created above with a RoundedRelativeLayout on
        // Jelly Bean and newer, and plays the enter animation. The full-screen branch starts no
        // animation.
        if (ratingDetails != null && !ratingDetails.isFullscreenLayout()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                innerLayout = new RoundedRelativeLayout(context);
            }
            mainParams = new RelativeLayout.LayoutParams(getDialogSize(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createEnterAnimation());
        } else {
            innerLayout = new RelativeLayout(context);
            mainParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(mainParams);
        // The header, description and bottom create methods also store their sections in inherited
        // fields. The sections locate each other through the ids they set, so all four must be
        // added to this same parent.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createAppLogoLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        // White is the base background. uiPreferences may then apply a background image, and it is
        // told whether the layout is full-screen.
        innerLayout.setBackgroundColor(Color.WHITE);

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForRelativeLayout(innerLayout, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE,
                    ratingDetails != null && ratingDetails.isFullscreenLayout());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        return innerLayout;
    }

    @Override
    public double getBottomLayoutHeightPer() {
        // The default share of 0.2 applies in dialog mode, when ratingDetails is null, and for any
        // other activity type.
        double bottomPer = 0.2;

        // Only full-screen ratings get the smaller shares. For example, full-screen portrait with
        // float buttons gives 0.08 × 1.6 = 0.128, which is 256 pixels of a 2000-pixel height.
        if ((activityType == BKActivityTypes.ACTIVITY_RATINGS) && ratingDetails != null && ratingDetails.isFullscreenLayout()) {
            if (ratingDetails.isFullscreenLayout()) {
                if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bottomPer = 0.08;
                } else {
                    bottomPer = 0.13;
                }
            }
        }
        // the bottom area is 60% taller with float buttons
        return (ratingDetails != null && ratingDetails.isFloatButton() ? bottomPer * 1.6 : bottomPer);
    }

    /**
     * @return closeButton
     */
    @Override
    @SuppressWarnings("deprecation")
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        // The close button wraps its image and sits in the parent's top-right corner.
        RelativeLayout.LayoutParams skipButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        skipButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // This uses appLogoLayout, so that layout must already exist before this method is
        // called.
        appLogoLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_RATINGS,
                    BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        closeButton.setLayoutParams(skipButtonParams);
        // A click is only forwarded to activityListener.onCloseClicked, and what happens next is
        // up to that listener.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                activityListener.onCloseClicked();
            }
        });
        return closeButton;
    }
}
