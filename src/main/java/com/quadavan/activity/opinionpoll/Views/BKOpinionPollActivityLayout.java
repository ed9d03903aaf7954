/*
 * Supplies the opinion poll versions of the BKActivityLayout sections: header, description,
 * bottom, inner container and close button. They are sized as a centred popup on phones and as
 * full screen on tablets. loadActivityData fetches the poll from the ActivityController, and the
 * builders then read poll.isTablet() and poll.isLargeFont() for their sizes. A null poll gets the
 * popup width for the header but full-screen sizes for the description, bottom and inner layouts.
 * createInnerLayout adds the header, app logo, description and bottom in that order, and
 * background colors and images come from UI preferences when these exist.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.BKUtilLogger;

public class BKOpinionPollActivityLayout extends BKActivityLayout {
    private OpinionPoll poll;

    public BKOpinionPollActivityLayout(Context context) {
        super(context);
    }

    public BKOpinionPollActivityLayout(Context context, BKActivityTypes activityTypes,
                                       SurveyActivityConfig surveyActivityConfig, ActivityController activityController) {
        super(context, activityTypes, surveyActivityConfig, activityController);
    }

    @Override
    protected void loadActivityData(ActivityController activityController) {
        // The poll can stay null here. Every method below checks for that.
        poll = activityController.getOpinionPoll();
    }

    @Override
    protected RelativeLayout createHeaderLayout() {
        headerLayout = new RelativeLayout(context);
        headerLayout.setContentDescription("headerLayout");
        RelativeLayout.LayoutParams titleParams;
        if (poll != null && !poll.isTablet())
            titleParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
        else if (poll != null && poll.isTablet()) {

            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                titleParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context), (int) (getFullScreenDimension(false, context) * 0.15));
            } else {
                titleParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context), (int) (getFullScreenDimension(false, context) * 0.13));
            }
        } else {
            titleParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        // The header sits below the app logo layout, and its id is the anchor for the
        // description's BELOW rule.
        titleParams.addRule(RelativeLayout.BELOW, R.id.ID_APP_LOGO_LAYOUT);
        headerLayout.setId(R.id.ID_HEADER_LAYOUT);
        headerLayout.setGravity(Gravity.CENTER);
        headerLayout.setLayoutParams(titleParams);

        // When uiPreferences is null, the header gets the color this BKBGColors object starts
        // with.
        BKUIPrefComponents.BKBGColors color=new BKUIPrefComponents.BKBGColors();
         if(AppState.getInstance().uiPreferences!=null)
         {
             AppState.getInstance().uiPreferences.setPreferencesForUIColor(color, BKActivityTypes.ACTIVITY_OPINION_POLL,BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_SURVEY_HEADER_COLOR);
         }else
         {
             BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Opinion poll activity - header bg color.");
         }

        headerLayout.setBackgroundColor(color.getColor());
        return headerLayout;
    }

    @Override
    protected RelativeLayout createDescriptionLayout() {
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setContentDescription("descriptionLayout-Opp");
        RelativeLayout.LayoutParams descriptionParams;

        // On phones the description is stacked directly below the header with a wrapped height. In
        // the full-screen case it is stretched between the header and the bottom layout.
        if (poll != null && !poll.isTablet()) {
            descriptionParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context), RelativeLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
        } else {
            descriptionParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            descriptionParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
            descriptionParams.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);

        }

        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
        descriptionLayout.setLayoutParams(descriptionParams);
        return descriptionLayout;
    }

    @Override
    protected RelativeLayout createBottomLayout() {
        bottomLayout = new RelativeLayout(context);
        bottomLayout.setContentDescription("bottomLayout");
        RelativeLayout.LayoutParams bottomParams;
        if (poll != null && !poll.isTablet()) {
            // The height is a fraction of the window height, for example 0.20 × 1000 = 200 px on a
            // phone with normal fonts.
            bottomParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context), (int) (getBottomLayoutHeightPer() * getPopupDimension(false, context)));
            bottomParams.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
        } else {
            bottomParams = new RelativeLayout.LayoutParams(
                    getFullScreenDimension(true, context),
                    (int) (getBottomLayoutHeightPer() * getFullScreenDimension(false, context)));
            // Full-screen bottom layouts are pinned to the parent bottom instead of following the
            // description.
            bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        }

        bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
        bottomLayout.setLayoutParams(bottomParams);
        // Lets child views of the bottom layout draw outside its bounds.
        bottomLayout.setClipChildren(false);
        BKUIPrefComponents.BKBGColors color=new BKUIPrefComponents.BKBGColors();
        if(AppState.getInstance().uiPreferences!=null)
        {
            AppState.getInstance().uiPreferences.setPreferencesForUIColor(color,BKActivityTypes.ACTIVITY_OPINION_POLL,BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        }else
        {
            BKUtilLogger.showErrorLog("bk_test","Can't apply UI customization : Opinion poll activity - bottom bg color.");
        }
        bottomLayout.setBackgroundColor(color.getColor());
        return bottomLayout;
    }

    @Override
    protected RelativeLayout createInnerLayout() {
        innerLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams innerParams;
        if (poll != null && !poll.isTablet()) {
            // The phone popup uses a RoundedRelativeLayout from API 16 onward and a plain
            // RelativeLayout before that, and plays the enter animation.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                innerLayout = new RoundedRelativeLayout(context);
            }

            innerParams = new RelativeLayout.LayoutParams(getPopupDimension(true, context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            innerLayout.startAnimation(createEnterAnimation());
        } else
        {
            innerLayout = new RelativeLayout(context);
            innerParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true, context),
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

        }


        innerLayout.setContentDescription("innerLayout");
        innerLayout.setId(R.id.ID_INNER_LAYOUT);
        innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        innerLayout.setLayoutParams(innerParams);
        // The children are linked by their ids through RelativeLayout rules: header below the app
        // logo, description below the header, and bottom below the description or at the parent
        // bottom.
        innerLayout.addView(createHeaderLayout());// Header Layout
        innerLayout.addView(createAppLogoLayout());// Body Layout
        innerLayout.addView(createDescriptionLayout()); // Description Layout
        innerLayout.addView(createBottomLayout()); // Bottom Layout
        innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        innerLayout.setBackgroundColor(Color.WHITE);
        if(AppState.getInstance().uiPreferences!=null) {
            // The final argument tells the preferences whether this is a tablet; a null poll
            // counts as not a tablet.
            AppState.getInstance().uiPreferences.setPreferencesForRelativeLayout(innerLayout, BKActivityTypes.ACTIVITY_OPINION_POLL, BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE, poll != null && poll.isTablet());
        }else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        return innerLayout;
    }
    @Override
    public double getBottomLayoutHeightPer()
    {
        // Phones and a null poll use 0.20. Tablets use 0.08 in portrait and 0.13 in landscape.
        // Large fonts multiply the value by 1.5, for example 0.13 becomes 0.195.
        double bottomLayoutHeightPer=0.20;
        if(poll != null && poll.isTablet())
        {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomLayoutHeightPer = 0.08;
            } else {
                bottomLayoutHeightPer = 0.13;
            }
        }
        // large fonts need a taller bottom layout
        return poll != null && poll.isLargeFont() ? bottomLayoutHeightPer * 1.5 : bottomLayoutHeightPer;
    }

    @Override
    protected ImageButton createCloseButton() {
        closeButton = new ImageButton(context);
        closeButton.setContentDescription("closeButton");
        RelativeLayout.LayoutParams closeButtonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Puts the close button in the top-right corner of its parent.
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        // appLogoLayout is used here without being created, so it must already be set up by
        // the base class before this runs.
        appLogoLayout.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setId(R.id.ID_CLOSE_BUTTON);
        closeButton.setImageResource(R.drawable.close_button);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        if(AppState.getInstance().uiPreferences!=null) {

            // The close button is styled with the skip button preferences.
            AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_OPINION_POLL,BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
        }else
        {
            BKUtilLogger.showErrorLog("bk_test","can't apply UI customization");
        }
        closeButton.setLayoutParams(closeButtonParams);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is handed to activityListener, a field of the base class.
                activityListener.onCloseClicked();
            }
        });

        return closeButton;
    }
}
