/*
 * Builds the view tree for a survey screen in either popup or full-screen form, chosen by the
 * survey's isFullScreen flag. loadActivityData stores the controller's survey, and the create
 * methods read that field to size and place their layouts. createInnerLayout assembles the header,
 * app logo, pagination, description and bottom layouts and chains them with RelativeLayout rules:
 * header below the logo, pagination below the header, description below the pagination, and the
 * bottom either below the description or pinned to the parent's bottom. setSlideLayout fills the
 * pagination layout with one dot per question. Colours come from the app's UI preferences when
 * those exist.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;

public class BKSurveyActivityLayout extends BKActivityLayout {


    /**
     * Null until loadActivityData runs. A null survey sends some methods to popup sizing and
     * others to full-screen sizing, as noted on each method.
     */
    private Survey survey;


    /**
     * Only passes the context on; survey stays null here.
     */
    public BKSurveyActivityLayout(Context context) {
        super(context);

    }


    public BKSurveyActivityLayout(Context context,
                                  BKActivityTypes activityType, SurveyActivityConfig config, ActivityController controller) {
        super(context, activityType, config, controller);
    }

    @Override
    protected void loadActivityData(ActivityController controller) {
        // Every later sizing and placement choice depends on this value, so it has to be set
        // before the layouts are built.
        survey = controller.getSurvey();
    }

    /**
     * Width follows the popup size, or the full-screen width in full-screen mode. Height wraps
     * content in popup mode and is a fixed share of getFullScreenDimension(false, …) otherwise. A
     * null survey takes the popup branch.
     */
    @Override
    protected RelativeLayout createHeaderLayout() {
        RelativeLayout.LayoutParams headerLayoutParams = null;
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        if (survey != null && !survey.isFullScreen()) {
            headerLayoutParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (survey != null && survey.isFullScreen()) {
            //headerLayout Params
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait takes 15% of that dimension and landscape 13%, truncated by the int
                // cast; for example, 1000 gives 150 or 130.
                headerLayoutParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context),
                        (int) (getFullScreenDimension(false, context) * 0.15));
            } else {
                headerLayoutParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true,
                        context), (int) (getFullScreenDimension(false, context) * 0.13));
            }

        } else {
            headerLayoutParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // This rule ties the header to whatever view carries ID_APP_LOGO_LAYOUT, which
        // createInnerLayout adds right after the header. RelativeLayout resolves these rules by
        // id, not by the order views are added.
        headerLayoutParams.addRule(RelativeLayout.BELOW,
                R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(headerLayoutParams);
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - header bg color.");
        }
        // Applied in both branches, so without preferences the background is whatever a fresh
        // BKBGColors reports.
        headerLayout.setBackgroundColor(colors.getColor());
        return headerLayout;
    }

    /**
     * Builds the full-width strip directly below the header that holds the pagination dots. The
     * field it sets has to exist before setSlideLayout runs.
     */
    private RelativeLayout createPaginationLayout() {

        paginationLayout = new RelativeLayout(context);
        paginationLayout.setContentDescription("paginationLayout");
        RelativeLayout.LayoutParams paginationLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paginationLayoutParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        paginationLayout.setId(R.id.ID_PAGINATION_LAYOUT);
        paginationLayout.setGravity(Gravity.CENTER);
        paginationLayout.setLayoutParams(paginationLayoutParams);
        // White stays only when no UI preferences exist; otherwise the preference colour replaces
        // it.
        paginationLayout.setBackgroundColor(Color.WHITE);
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_PAGINATION_COLOR);
            paginationLayout.setBackgroundColor(colors.getColor());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - pagination bg color.");
        }

        return paginationLayout;
    }

    /**
     * Rebuilds the pagination row from scratch for the question at index. It clears the old dots,
     * then adds one 20-by-20-pixel dot per question with 5-pixel side margins. The current
     * question's dot gets a flag passed to createCircleDrawable, and an index outside the list
     * marks no dot.
     */
    @Override
    public void setSlideLayout(int index) {
        boolean isCurrent;
        paginationLayout.removeAllViews();
        int pixels = 20;

        LinearLayout slideLayoutParent = new LinearLayout(getContext());
        slideLayoutParent.setContentDescription("slideLayoutParent");
        // The row is 20 pixels tall, the same as a dot, with 25 pixels above and 10 below; these
        // are raw pixels, not scaled for density.
        RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, pixels);
        rowParams.setMargins(0, 25, 0, 10);
        slideLayoutParent.setLayoutParams(rowParams);
        slideLayoutParent.setOrientation(LinearLayout.HORIZONTAL);
        slideLayoutParent.setGravity(Gravity.CENTER);
        ArrayList<SurveyQuestion> questions = survey.getQuestions();
        int questionCount = questions.size();
        int fillColor = Color.BLUE;
        int defaultColor = Color.GRAY;
        int strokeColor = Color.BLACK;
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_ANSWERED_COLOR);
            // One colors object serves all three lookups, so each colour is read right after its
            // own call. A stored value of 0 counts as unset, so a preference of 0 always yields
            // the default colour.
            fillColor = colors.getColor() == 0 ? Color.BLUE : colors.getColor();
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_DEFAULT_COLOR);
            defaultColor = colors.getColor() == 0 ? Color.GRAY : colors.getColor();
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_BORDER_COLOR);
            strokeColor = colors.getColor() == 0 ? Color.BLACK : colors.getColor();
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - header bg color.");
        }
        // For example, with five questions, index 2 and only the first two answered, the dots are
        // fill, fill, default with the current flag, default, default.
        for (int i = 0; i < questionCount; i++) {
            SurveyQuestion question = questions.get(i);
            isCurrent = index == i;
            LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(20, 20);  // creating solid circle view
            dotParams.setMargins(5, 0, 5, 0);
            ImageView circleImageView = new ImageView(
                    getContext());
            circleImageView.setLayoutParams(dotParams);
            Drawable drawable = ActivityKeys.createCircleDrawable(question.isAnswered() ? fillColor : defaultColor, strokeColor, isCurrent);
            circleImageView.setImageDrawable(drawable);
            slideLayoutParent.addView(circleImageView);
        }
        slideLayoutParent.setClickable(false);
        paginationLayout.addView(slideLayoutParent);
    }


    /**
     * Width is the popup size only for a survey that is not full-screen; unlike the header, a null
     * survey gets the full-screen width here.
     */
    @Override
    protected RelativeLayout createDescriptionLayout() {

        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Sur");
        RelativeLayout.LayoutParams descriptionLayoutParams = null;
        if (survey != null && !survey.isFullScreen()) {
            descriptionLayoutParams = new RelativeLayout.LayoutParams(
                    getPopupDimension(true, context),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        } else {
            descriptionLayoutParams = new RelativeLayout.LayoutParams(
                    getFullScreenDimension(true, context),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        descriptionLayoutParams.addRule(RelativeLayout.BELOW,
                R.id.ID_PAGINATION_LAYOUT);

        if (survey != null && survey.isFullScreen()) {
            // In full-screen mode the description is held between the pagination and the bottom
            // layout, so it fills the space left between them.
            descriptionLayoutParams.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        }

        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(descriptionLayoutParams);
        return descriptionLayout;
    }

    /**
     * Height is getBottomLayoutHeightPer times the matching height dimension. A null survey takes
     * full-screen sizing but the popup placement below the description.
     */
    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        RelativeLayout.LayoutParams bottomLayoutParams = null;
        if (survey != null && !survey.isFullScreen()) {
            // For example, a popup whose getPopupDimension(false, …) is 900 gets a 180-pixel
            // bottom, or 288 when the bottom is extended (0.32 × 900).
            bottomLayoutParams = new RelativeLayout.LayoutParams(
                    getPopupDimension(true, context), (int) (getBottomLayoutHeightPer() * getPopupDimension(false, context)));
        } else {
            bottomLayoutParams = new RelativeLayout.LayoutParams(
                    getFullScreenDimension(true, getContext()), (int) (getBottomLayoutHeightPer() * getFullScreenDimension(false, getContext())));
        }

        if (survey != null && survey.isFullScreen()) {
            bottomLayoutParams
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            bottomLayoutParams.addRule(RelativeLayout.BELOW,
                    R.id.ID_DESCRIPTION_LAYOUT);
        }

        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(bottomLayoutParams);
        // Lets child views draw beyond the bottom layout's bounds.
        bottomLayout.setClipChildren(false);
        BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(colors.getColor());

        return bottomLayout;
    }

    /**
     * Builds the container, adds the five child layouts and applies background preferences. A null
     * survey takes the full-screen branch here.
     */
    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams innerLayoutParams = null;

        if (survey != null && !survey.isFullScreen()) {
            // On API 16 and up the popup becomes a RoundedRelativeLayout; below that, the plain
            // RelativeLayout created just above is kept.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                innerLayout = new RoundedRelativeLayout(getContext());
            innerLayoutParams = new RelativeLayout.LayoutParams(
                    getPopupDimension(true, getContext()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            // The enter animation runs only for popups.
            innerLayout.startAnimation(createEnterAnimation());
        } else {
            innerLayout = new RelativeLayout(getContext());

            innerLayoutParams = new RelativeLayout.LayoutParams(
                    getFullScreenDimension(true, getContext()),
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        innerLayout.setLayoutParams(innerLayoutParams);

        // The header, pagination, description and bottom create methods also store their layouts
        // in fields. setSlideLayout relies on paginationLayout being set here.
        innerLayout.addView(createHeaderLayout());
        innerLayout.addView(createAppLogoLayout());
        innerLayout.addView(createPaginationLayout());
        innerLayout.addView(createDescriptionLayout());
        innerLayout.addView(createBottomLayout());
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        innerLayout.setBackgroundColor(Color.WHITE);
        if (AppState.getInstance().uiPreferences != null) {
            // The fullscreen flag is read from the survey here, and is false without one.
            AppState.getInstance().uiPreferences.setPreferencesForRelativeLayout(innerLayout, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE, survey != null && survey.isFullScreen());
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        return innerLayout;
    }


    /**
     * The base fraction is 0.2 for popups, and for full-screen it is 0.08 in portrait or 0.13 in
     * landscape. An extended bottom multiplies it by 1.6; for example, 0.08 × 1.6 = 0.128. A null
     * survey gets the popup fraction.
     */
    @Override
    public double getBottomLayoutHeightPer() {
        double bottomHeightPer = 0.2;
        if (survey != null && survey.isFullScreen()) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomHeightPer = 0.08;

            } else {
                bottomHeightPer = 0.13;
            }
        }
        if (survey != null && survey.isBottomLayoutExtended()) {
            bottomHeightPer = 1.6 * bottomHeightPer;
        }
        return bottomHeightPer;
    }


    /**
     * In both modes the button is pinned to the parent's top-right, and popups add a rule placing
     * it right of the inner layout. It takes its preference styling under the skip-button type,
     * and a click only forwards to activityListener.onCloseClicked.
     */
    @Override
    protected ImageButton createCloseButton() {

        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (survey != null && !survey.isFullScreen()) {
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            closeButtonParams.addRule(RelativeLayout.RIGHT_OF, R.id.ID_INNER_LAYOUT);

        } else {
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                activityListener.onCloseClicked();

            }

        });
        return closeButton;
    }


}
