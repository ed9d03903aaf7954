/*
 * Builds the trivia activity screen on BKActivityLayout: an inner layout stacking a title bar, a
 * header that holds pagination dots, a description area and a bottom bar, plus a close button.
 * loadActivityData reads the trivia question from the controller, and the description, bottom,
 * inner and close-button builders then size and place their views for popup or full-screen
 * display. Colours start from a fixed value or a fresh BKBGColors and are replaced from AppState's
 * UI preferences when they exist; otherwise an error is logged. setSlideLayout clears the header
 * and draws one dot per slide for a selected index.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;

public class BKTriviaActivityLayout extends BKActivityLayout{

	/**
	 * Set only by loadActivityData; read by the sizing builders, setSlideLayout and
	 * getBottomLayoutHeightPer.
	 */
	private TriviaQuestion question;
	public BKTriviaActivityLayout(Context context) {
		super(context);
	}
	
	public BKTriviaActivityLayout(Context context,
			BKActivityTypes triviaActivity,
			SurveyActivityConfig activityConfig,
			ActivityController activityController) {
		super(context, triviaActivity, activityConfig, activityController);
		
	}
	
	@Override
	protected void loadActivityData(ActivityController activityController) {
		// Question may stay null; the layout builders and getBottomLayoutHeightPer check it
		// and take the full-screen sizes, but setSlideLayout does not.
		question = activityController.getTriviaQuestion();
	}

	/**
	 * Gives the title bar the TRIVIA_TITLE_LAYOUT id that the header's BELOW rule refers to; its
	 * fixed blue is replaced by the title preference colour when preferences exist.
	 */
	private RelativeLayout createTitleLayout() {
		titleLayout = new RelativeLayout(activityContext);
		titleLayout.setContentDescription("titleLayout");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		titleLayout.setId(R.id.TRIVIA_TITLE_LAYOUT);

		titleLayout.setLayoutParams(layoutParams);
		titleLayout.setBackgroundColor(Color.parseColor("#50C7FF"));
		BKUIPrefComponents.BKBGColors clr = new BKUIPrefComponents.BKBGColors();
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForUIColor(clr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_TITLE_COLOR);
			titleLayout.setBackgroundColor(clr.getColor());
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - header bg color.");
		}

		titleLayout.setGravity(Gravity.CENTER_VERTICAL);
		return titleLayout;
	}

	/**
	 * Removes the header's old views first, so each call replaces the dots instead of appending
	 * another row.
	 */
	@Override
	public void setSlideLayout(int selected) {

		headerLayout.removeAllViews();
		headerLayout.setBackgroundColor(Color.WHITE);
    	// Repaints the header white by default, then with the header preference colour when
    	// preferences exist.
    	BKUIPrefComponents.BKBGColors clr = new BKUIPrefComponents.BKBGColors();
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForUIColor(clr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_HEADER_COLOR);
			headerLayout.setBackgroundColor(clr.getColor());
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - header bg color.");
		}
	    BKUIPrefComponents.BKBGColors mclr = new BKUIPrefComponents.BKBGColors();
	    int fillColor,borColor;
        // Both pagination colours come through one BKBGColors object, so each is copied out right
        // after its call, before the next call overwrites it.
        if (AppState.getInstance().uiPreferences != null) {
        	AppState.getInstance().uiPreferences.setPreferencesForUIColor(mclr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_BORDER_COLOR);
        	borColor =  mclr.getColor();
        	AppState.getInstance().uiPreferences.setPreferencesForUIColor(mclr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_PAGINATION_DEFAULT_COLOR);
        	fillColor = mclr.getColor();
        }
        else{
        	BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - pagination dots bg color.");
        	// Fallback border and fill for unanswered dots when no preferences are loaded.
        	borColor = Color.BLUE;
        	fillColor = Color.GRAY;
        }
        
		LinearLayout slideLayout = new LinearLayout(getContext());
		slideLayout.setContentDescription("slideLayoutParent");

		// Sizes are raw pixels, not dp: a strip 20 px tall with 25 px above and 10 px below, and
		// each dot 20 by 20 with 5 px on each side.
		RelativeLayout.LayoutParams slideLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, 20);
		slideLayoutParams.setMargins(0, 25, 0, 10);
		slideLayout.setLayoutParams(slideLayoutParams);
		slideLayout.setOrientation(LinearLayout.HORIZONTAL);
		slideLayout.setGravity(Gravity.CENTER);
		int count = question.getSlides().size();
		boolean isSelected = false;

		// One pagination dot per slide; answered slides use the question's own colours
		for (int i = 0; i < count; i++) {
			TriviaSlide slide = question.getSlides().get(i);
			// Only the dot at index selected is marked; e.g. with 4 slides and selected 2, the
			// third dot is selected, while -1 or 4 marks none.
			isSelected = (selected == i);
			LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(
					20, 20);
			imageLayoutParams.setMargins(5, 0, 5, 0);
			ImageView imageView = new ImageView(getContext());
			imageView.setLayoutParams(imageLayoutParams);
			// Answered dots take completed and pending colours from the question title and
			// wrongAnswerFontColor strings; Color.parseColor throws on a malformed value.
			if (slide.isAnswered()) {
				imageView.setImageDrawable(ActivityKeys.createCircleDrawable(
						Color.parseColor(slide.isCompleted() ? question
								.getTitle() : question.getWrongAnswerFontColor()),
						Color.BLUE, isSelected));
			} else {
				// Unanswered slides use the preference or fallback fill and border.
				imageView.setImageDrawable(ActivityKeys.createCircleDrawable(
						fillColor,
						borColor,
						isSelected));
			}
			slideLayout.addView(imageView);
		}
		slideLayout.setClickable(false);
		headerLayout.addView(slideLayout);
	}


	@Override
	protected RelativeLayout createHeaderLayout() {
		// Placed BELOW the title bar and given ID_HEADER_LAYOUT, which the description layout's
		// BELOW rule uses.
		headerLayout = new RelativeLayout(activityContext);
		headerLayout.setContentDescription("headerLayout");
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.BELOW, R.id.TRIVIA_TITLE_LAYOUT);
		headerLayout.setId(R.id.ID_HEADER_LAYOUT);
		headerLayout.setGravity(Gravity.CENTER);
		headerLayout.setLayoutParams(layoutParams);
		headerLayout.setBackgroundColor(Color.parseColor("#50C7FF"));
		BKUIPrefComponents.BKBGColors clr = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
        	AppState.getInstance().uiPreferences.setPreferencesForUIColor(clr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_HEADER_COLOR);
        	headerLayout.setBackgroundColor(clr.getColor());
        } else {
        	BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Trivia activity - header bg color.");
        }
		return headerLayout;
	}

	@Override
	protected RelativeLayout createDescriptionLayout() {
		descriptionLayout = new RelativeLayout(activityContext);
		descriptionLayout.setContentDescription("descriptionLayout-Trivia");
		RelativeLayout.LayoutParams descLayoutParams;
		// A popup takes the popup width, while full screen or a null question takes the
		// full-screen width; height wraps content.
		if( question != null && !question.isFullScreen()){
			descLayoutParams = new RelativeLayout.LayoutParams(getPopupDimension(true, activityContext), RelativeLayout.LayoutParams.WRAP_CONTENT);

		}else {
			descLayoutParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true,activityContext), RelativeLayout.LayoutParams.WRAP_CONTENT);
		}
		descLayoutParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
		// Only a non-null full-screen question pins the description ABOVE the bottom bar, so it
		// fills the space between header and bottom; a null question gets the full-screen width
		// without this rule.
		if(question != null && question.isFullScreen())
		    descLayoutParams.addRule(RelativeLayout.ABOVE, R.id.ID_BOTTOM_LAYOUT);
        descriptionLayout.setId(R.id.ID_DESCRIPTION_LAYOUT);
		descriptionLayout.setLayoutParams(descLayoutParams);
		return descriptionLayout;
	}

	@Override
	protected RelativeLayout createBottomLayout() {
		bottomLayout = new RelativeLayout(activityContext);
		bottomLayout.setContentDescription("bottomLayout");
		RelativeLayout.LayoutParams bottomLayoutParams;
		// Width is the dimension returned for true, and height is the getBottomLayoutHeightPer
		// fraction of the one returned for false; e.g. a popup with 1000 for false gets 0.2 × 1000
		// = 200 px.
		if (question != null && !question.isFullScreen()){
            bottomLayoutParams = new RelativeLayout.LayoutParams(getPopupDimension(true,activityContext),
                    (int) (getBottomLayoutHeightPer() * getPopupDimension(false,activityContext)));
        } else {
            bottomLayoutParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true,getContext()),
                    (int)(getBottomLayoutHeightPer() * getFullScreenDimension(false,getContext())));
        }
		// Full screen anchors the bar to the parent bottom; a popup or a null question stacks it
		// below the description.
		if(question != null && question.isFullScreen()){
			bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		else{
			bottomLayoutParams.addRule(RelativeLayout.BELOW, R.id.ID_DESCRIPTION_LAYOUT);
		}
		bottomLayout.setId(R.id.ID_BOTTOM_LAYOUT);
		bottomLayout.setLayoutParams(bottomLayoutParams);
		bottomLayout.setClipChildren(false);
		BKUIPrefComponents.BKBGColors clr = new BKUIPrefComponents.BKBGColors();
        if (AppState.getInstance().uiPreferences != null) {
        	AppState.getInstance().uiPreferences.setPreferencesForUIColor(clr, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_BOTTOM_COLOR);
        } else {
        	BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey activity - bottom bg color.");
        }
        // Applied outside the preference check, so without preferences the bar gets whatever
        // colour a fresh BKBGColors holds.
        bottomLayout.setBackgroundColor(clr.getColor());
		return bottomLayout;
	}

	@Override
	protected RelativeLayout createInnerLayout() {
		innerLayout = new RelativeLayout(activityContext);
		RelativeLayout.LayoutParams innerLayoutParams;
		// A popup gets a RoundedRelativeLayout on API 16 or later, keeps the plain layout created
		// above on older versions, and plays the enter animation; full screen replaces it with a
		// fresh plain layout.
		if( question != null && !question.isFullScreen()){
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		          innerLayout = new RoundedRelativeLayout(getContext());
		        }

			innerLayoutParams = new RelativeLayout.LayoutParams(getPopupDimension(true,getContext()), RelativeLayout.LayoutParams.WRAP_CONTENT);
			innerLayout.startAnimation(createEnterAnimation());
		}else {
			innerLayout = new RelativeLayout(getContext());
			innerLayoutParams = new RelativeLayout.LayoutParams(getFullScreenDimension(true,getContext()), RelativeLayout.LayoutParams.WRAP_CONTENT);
		}

		innerLayout.setContentDescription("innerLayout");
		innerLayout.setId(R.id.ID_INNER_LAYOUT);
	  	innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);		
		innerLayout.setLayoutParams(innerLayoutParams);
		// Each builder here also stores its view in the matching field, which setSlideLayout later
		// relies on for headerLayout.
		innerLayout.addView(createTitleLayout());
		innerLayout.addView(createHeaderLayout());
		innerLayout.addView(createDescriptionLayout());
		innerLayout.addView(createBottomLayout());
		// Clipping is turned off here and on the bottom bar, letting children draw past their
		// bounds.
		innerLayout.setClipChildren(false);
        innerLayout.setClipToPadding(false);
        innerLayout.setBackgroundColor(Color.WHITE);
	      if (AppState.getInstance().uiPreferences != null) {
	    	  // A null question counts as full screen, as in the branch above.
	    	  AppState.getInstance().uiPreferences.setPreferencesForRelativeLayout(innerLayout, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityRelativeLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE, question == null || question.isFullScreen());
	      	} else {
	      		BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
	      	} 
		    
		return innerLayout;
	}
	
	/**
	 * A popup uses 0.2, while full screen or a null question uses 0.08 in portrait and 0.13
	 * otherwise. An expanded bottom bar multiplies this by 1.6, e.g. portrait full screen gives
	 * 0.08 × 1.6 = 0.128 and a popup gives 0.32.
	 */
	@Override
	public double getBottomLayoutHeightPer() {
	    double height = 0.2;
        if(question == null || question.isFullScreen()) {
            Configuration configuration = activityContext.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = 0.08;
            } else {
                height = 0.13;
            }
        }
        if(question != null && question.isBottomLayoutExpanded()){
            height *= 1.6;
        }
        return height;
    }
	
	@Override
	protected ImageButton createCloseButton() {
      	closeButton = new ImageButton(activityContext);
      	closeButton.setContentDescription("closeButton");
      	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
      			RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
      	// In a popup, the button also gets a RIGHT_OF rule on the inner layout on top of the
      	// top-right alignment both modes share.
      	if(question != null && !question.isFullScreen()){
      		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      		layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.ID_INNER_LAYOUT);
      	}else{
      		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      	}
      	closeButton.setId(R.id.ID_CLOSE_BUTTON);
      	closeButton.setImageResource(R.drawable.close_button);
      	closeButton.setBackgroundColor(Color.TRANSPARENT);
	    if (AppState.getInstance().uiPreferences != null) {
	    	// Styled with the trivia skip-button preference when preferences exist.
	    	AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
	    } else {
	    	BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
	    }
      	closeButton.setLayoutParams(layoutParams);
      	closeButton.setOnClickListener(new View.OnClickListener() {
      		@Override
      		public void onClick(View view) {
      			// The click does nothing here beyond forwarding to the listener's onCloseClicked.
      			activityListener.onCloseClicked();

      		}
      	});
    	return closeButton;
    }
}
