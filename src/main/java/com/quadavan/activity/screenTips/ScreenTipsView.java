/*
 * Chooses which screen tip to show for an activity and builds its popup with styled text, an
 * optional close button, a shadow and an animation. Once a tip is picked, it logs requested and
 * taken events through ScreenTipsTracker. createScreenTipView is the entry point: it defers to
 * selectScreenTipView when tips are bound to screens, and both use buildTipView, which calls
 * buildTipLayout. The activityTag field keeps the last tag given to createScreenTipView, so the
 * database callback can reopen the tips for that screen. dataListener handles load results by
 * resetting each tip's isTaken flag, writing the data back and requesting the activity again.
 */
package com.quadavan.activity.screenTips;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.QuadaVan;
import com.quadavan.R;
import com.quadavan.activity.inappmessage.InAppMessageStyler;
import com.quadavan.activity.screenTips.pojos.ScreenTip;
import com.quadavan.activity.screenTips.pojos.ScreenTipsData;
import com.quadavan.activity.screenTips.views.ScreenTipPopup;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.BKActivityCallback;
import com.quadavan.core.util.JsonUtils;
import com.quadavan.database.DbCallback;
import com.quadavan.database.operations.DbOperations;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.activity.opinionpoll.charting.ChartMath;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenTipsView extends View 
{
	
	private ActivityController activity = null;
	private SurveyActivityConfig surveyActivity = null;
	private DbOperations dbOperations = null;
	/**
	 * Set by createScreenTipView and read later by dataListener when it reopens the activity for
	 * this tag.
	 */
	private String activityTag = "";
	
	public ScreenTipsView(Context context, ActivityController activity, SurveyActivityConfig surveyActivity)
	{
		super(context);
		
		this.activity = activity;
		this.surveyActivity = surveyActivity;
		dbOperations = new DbOperations(context);
	}
		
	/**
	 * Returns a bare popup with no tip layout in several cases: when there is no tips data, when
	 * every tip is taken in sequence mode, or when the random pick lands on a taken tip. Callers
	 * get a tip-specific view only when a tip was built.
	 */
	public ScreenTipPopup createScreenTipView(String activityTag)
	{
		ScreenTipPopup tipView = new ScreenTipPopup(getContext(), surveyActivity,
				activity);
		ScreenTipsData tipsData = activity.getScreenTipsData();
		this.activityTag = activityTag;
		if(tipsData != null)
		{
			ArrayList<ScreenTip> screenTips = tipsData.getScreenTips();
			int showOnEveryScreen = tipsData.getShowOnEveryScreen();
			// A value of 1 means tips are matched to screens by tag, so selection moves to
			// selectScreenTipView, which does its own tracking.
			if(showOnEveryScreen == 1 )
			{
				tipView = selectScreenTipView(activityTag, tipsData);
			}
			else
			{
				ScreenTip tipPojo = null;
				boolean isCompleted = false;
				// Display order 0 walks the list and shows the first tip with isTaken 0; for
				// example, flags [1, 0, 0] show the second tip. Any other order makes one random
				// pick.
				if(tipsData.getDisplayOrder() == 0)
				{
					// display in sequence
					for(int index=0; index<screenTips.size(); index++)
					{
						tipPojo = screenTips.get(index);
						if(tipPojo.getIsTaken() == 0)
						{
							tipView = buildTipView(tipPojo);
							isCompleted = false;
							break;
						}
						else
							isCompleted = true;
					}
				}
				else
				{
					// display a random tip
					int selectedScreenIndex = ChartMath.randomInt(0, screenTips.size());
					// Only one random pick is made; if it lands on a taken tip, no other tip is
					// tried and no tip is built on this call.
					tipPojo = screenTips.get(selectedScreenIndex);
					if(tipPojo.getIsTaken() == 0)
					{
						tipView = buildTipView(tipPojo);
						isCompleted = false;
					}
					else
						isCompleted = true;
				}
				// Only a freshly built tip is tracked. An empty list leaves tipPojo null, and a
				// taken tip sets isCompleted, so neither case logs events.
				if(!isCompleted && !(tipPojo == null))
				{
					ScreenTipsTracker.trackActivityRequested(ScreenTipsTracker.buildActivityParams(tipPojo, activity));
					ScreenTipsTracker.trackActivityTaken(ScreenTipsTracker.buildActivityParams(tipPojo, activity));
				}
			}
		}
		return tipView;
	}
	
	/**
	 * Asks the QuadaVan instance again for the screen-tip activity of the given tag. The callback
	 * ignores every event, and nothing happens when no instance exists.
	 */
	private void showScreenTip(Context context, String activityTag)
	{
		QuadaVan bkInstance = QuadaVan.getBKInstance();
		if(bkInstance == null)
			return;
		bkInstance.getActivity(context, BKActivityTypes.ACTIVITY_SCREEN_TIPS, activityTag,
				new BKActivityCallback() {
					
					@Override
					public void onActivityError(int statusCode) {
					}
					
					@Override
					public void onActivityDestroyed(BKActivityTypes activityType) {
					}
					
					@Override
					public void onActivityCreated(BKActivityTypes activityType) {
					}
					
					@Override
					public void quadaVanActivityPerformedActionWithParams(BKActivityTypes activityTypes,
							Map<String, Object> currentActivityParams) {
						
					}
				});
	}
	
	/**
	 * Wraps the layout from buildTipLayout in a popup and copies the tip's dismiss, alpha, colour
	 * and style settings onto it, chaining the setters.
	 */
	private ScreenTipPopup buildTipView(ScreenTip tipPojo)
	{
		ScreenTipPopup tipView = new ScreenTipPopup(getContext(), surveyActivity,
				activity);
		RelativeLayout mainLayout = buildTipLayout(tipPojo);
		tipView.setTipLayout(mainLayout, tipPojo).setDismissOptions(tipPojo.getDismissType(), tipPojo.getDismissDelay(), tipPojo.getTipId())
		.setBackgroundAlpha(tipPojo.getBackgroundAlpha()).setTipColors(tipPojo.getBackgroundColor(), tipPojo.getTipStyle()).setCancelable(false);

		ArrayList<Integer> shadowOffset = tipPojo.getShadowOffset();
		// Any non-empty shadow offset gives the popup a fixed 20, 20 offset; the actual offset
		// values are used only for the shadow margins in buildTipLayout.
		if(shadowOffset == null || shadowOffset.size() <= 0)
			tipView.setShadowOffset(0, 0);
		else
			tipView.setShadowOffset(20, 20);

		//Animation: 0 = fade in, 1 = elastic, 2 = pop
		switch(tipPojo.getAnimationType())
		{
			// Animation types other than 0, 1 and 2 match no case, so no enter or exit animation
			// is set here.
			case 0:
			{
				tipView.setEnterAnimation(0, 900, "alpha", new float[]{-600, 100, 0}).setExitAnimation(0, "alpha", 350, new float[]{0,0});
			}
			break;
			case 1:
			{
				tipView.setEnterAnimation(0, 1500, "jelly", new float[]{0, 0}).setExitAnimation(0, "jelly", 350, new float[]{0,0});
			}
			break;
			case 2:
			{
				tipView.setEnterAnimation(0, 300, "scale", new float[]{0, 0}).setExitAnimation(0, "scale", 150, new float[]{0,0});
			}
			break;
		}
		return tipView;
	}

	private int getScreenWidth() {
		return getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Builds an ARGB string by putting an entry from the alpha_code array in front of the colour's
	 * hex digits. The index is alpha times ten, truncated: alpha 0.55 gives index 5, so colour
	 * #336699 becomes "#" + alphaCodes[5] + "336699". Alpha must map to an index the array holds.
	 */
	private int getTipColor(String tipColor, float alpha)
	{
		String colorCode = "#";
		
		String alphaCodes[] = getContext().getResources().getStringArray(R.array.alpha_code);
		colorCode += alphaCodes[(int) (alpha * 10)];
		
		colorCode += tipColor.replace("#", "");
		return Color.parseColor(colorCode);
	}
	
	/**
	 * Stacks an optional ShadowView beneath a rounded base layout that holds the tip text and, for
	 * dismiss type 0, a close button. The shadow is inserted at index 0, so it sits behind the
	 * base layout added last.
	 */
	private RelativeLayout buildTipLayout(ScreenTip tipPojo)
	{
		Context context = getContext();
		ArrayList<Integer> shadowOffset = tipPojo.getShadowOffset();
		RelativeLayout mainLayout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mainParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		mainLayout.setLayoutParams(mainParams);
		mainLayout.setId(R.id.SCREEN_TIP_MAIN_LAYOUT_ID);
		
		RelativeLayout baseLayout = new RelativeLayout(context);
		baseLayout.setPadding(0, 10, 0, 10);
		RelativeLayout.LayoutParams baseParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	
		// The round_corner_bg drawable is recoloured with the tip's background colour and alpha
		// before it becomes the base layout's background.
		GradientDrawable drawable = (GradientDrawable) getResources().getDrawable(R.drawable.round_corner_bg);
		if (drawable != null)
			drawable.setColor(getTipColor(tipPojo.getBackgroundColor(), tipPojo.getBackgroundAlpha()));
		
		baseLayout.setBackgroundDrawable(drawable);
		baseLayout.setLayoutParams(baseParams);
		
		// Only dismiss type 0 gets a close button; the text view is placed to its left through the
		// close button id.
		if(tipPojo.getDismissType() == 0)
		{
			ImageButton closeBtn = new ImageButton(getContext());
			RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(30, 30);
			closeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
			closeBtn.setPadding(5, 10, 5, 0);
			closeBtn.setId(R.id.SCREEN_TIP_CLOSE_ID);
			closeBtn.setImageResource(R.drawable.x);
			closeBtn.setBackgroundColor(Color.TRANSPARENT);
			closeBtn.setClickable(false);
			// When UI preferences exist, they restyle the close button as the skip button;
			// otherwise it keeps the x image and an error is logged.
			if (AppState.getInstance().uiPreferences != null) {
				AppState.getInstance().uiPreferences.setPreferencesForImageButton(closeBtn,
						BKActivityTypes.ACTIVITY_SCREEN_TIPS,
						BKUIPrefComponents.BKActivityImageButtonTypes.BKACTIVITY_SKIP_BUTTON);
			} else {
				BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
			}
			baseLayout.addView(closeBtn, closeParams);
		}
		TextView tipTxtView = new TextView(context);
		tipTxtView.setId(R.id.SCREEN_TIP_TEXT_VIEW_ID);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		tipTxtView.setText(tipPojo.getText());
		InAppMessageStyler.applyFontStyle(tipPojo.getFontName(), tipTxtView);
		InAppMessageStyler.applyTextStyle(tipPojo.getTextStyle(), tipTxtView, tipPojo.getText());
		if(!TextUtils.isEmpty(tipPojo.getTextColor()))
			tipTxtView.setTextColor(Color.parseColor(tipPojo.getTextColor()));
		tipTxtView.setTextSize(tipPojo.getTextSize());
		textParams.addRule(RelativeLayout.LEFT_OF, R.id.SCREEN_TIP_CLOSE_ID);
		baseLayout.addView(tipTxtView, textParams);

		//Set shadow view from config file
		if(tipPojo.getShadowEnabled() == 1 && !TextUtils.isEmpty(tipPojo.getShadowColor()))
		{
			ShadowView shadowView = null;
			int shadowViewId = R.id.SCREEN_TIP_SHADOW_IMAGE_VIEW_ID;
			RelativeLayout.LayoutParams shadowParams = null;
			shadowView = new ShadowView(context);
			shadowView.setId(shadowViewId);
			shadowParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The shadow copies the tip's text, font, style and size, so it measures to the same
			// height as the tip text. Its text colour is transparent because only the drawn shadow
			// should show.
			shadowView.setText(tipPojo.getText());

			shadowView.setTextColor(Color.TRANSPARENT);
			InAppMessageStyler.applyFontStyle(tipPojo.getFontName(), shadowView);
			InAppMessageStyler.applyTextStyle(tipPojo.getTextStyle(), shadowView, tipPojo.getText());
			shadowView.setTextSize(tipPojo.getTextSize());

			if (shadowOffset != null && shadowOffset.size() > 0)
			{
				// With offset [10, 5], the top margin is 5 * -2 + 50 = 40 and the left margin is
				// 20. The doubled x is used only while it is narrower than the screen width;
				// otherwise the raw x is used. The list needs at least two entries here.
				int topMargin =(shadowOffset.get(1) * -2) +50;
				shadowParams.topMargin = topMargin;

				if((shadowOffset.get(0)*2) < getScreenWidth())
				{
					shadowParams.leftMargin = shadowOffset.get(0)*2;
				}
				else
					shadowParams.leftMargin = shadowOffset.get(0);
			}
			shadowView.setupShadow(getTipColor(tipPojo.getShadowColor(), tipPojo.getShadowAlpha()),Color.TRANSPARENT);
			shadowView.setLayoutParams(shadowParams);
			mainLayout.addView(shadowView, 0);
		}
		// Merge base layout with drawn layout.
		mainLayout.addView(baseLayout);
		
		return mainLayout;
	}
	
	/**
	 * With an empty tag, one tip is picked at random from the untaken ones. With a tag, the first
	 * untaken tip whose screen names contain that tag is shown. An empty tip list with a tag
	 * counts as all taken, since a count of 0 equals the size of 0.
	 */
	public ScreenTipPopup selectScreenTipView(String activityTag, ScreenTipsData tipsData)
	{
		ScreenTipPopup tipView = new ScreenTipPopup(getContext(), surveyActivity,
				activity);
		if(tipsData != null)
		{
			ArrayList<ScreenTip> screenTips = tipsData.getScreenTips();
			boolean isCompleted = false;
			ScreenTip tipPojo = null;
			if(TextUtils.isEmpty(activityTag))
			{
				List<ScreenTip> fallbackTips = new ArrayList<ScreenTip>();
				for(ScreenTip screenTip : screenTips)
				{
					
					if(screenTip.getIsTaken() == 0)
						fallbackTips.add(screenTip);
				}
				if(fallbackTips.size() > 0)
				{
					int selectedTipPostion = ChartMath.randomInt(0, fallbackTips.size());
					tipPojo = fallbackTips.get(selectedTipPostion);
					if(tipPojo.getIsTaken() == 0)
						tipView = buildTipView(tipPojo);
					else
						isCompleted = true;
				}
			}
			else
			{
				int completedCount = 0;
				for(int screenTipsCount = 0; screenTipsCount < screenTips.size(); screenTipsCount++)
				{
					ScreenTip screenTip = screenTips.get(screenTipsCount);
					completedCount += screenTip.getIsTaken() == 1 ? 1 : 0;
				}
				// all tips already taken
				if(completedCount == screenTips.size())
					isCompleted = true;
				if(!isCompleted)
				{
					for(int screenTipCount = 0; screenTipCount < screenTips.size(); screenTipCount++)
					{
						ScreenTip screenTip = screenTips.get(screenTipCount);
						// If no untaken tip names this screen, tipPojo stays null, so a bare popup
						// is returned and no events are logged.
						if(screenTip.getScreenNames().contains(activityTag) && screenTip.getIsTaken() == 0)
						{
							tipPojo = screenTip;
							tipView = buildTipView(tipPojo);
							isCompleted = false;
							break;
						}
					}
				}
			}
			if(!isCompleted && !(tipPojo == null))
			{
				ScreenTipsTracker.trackActivityRequested(ScreenTipsTracker.buildActivityParams(tipPojo, activity));
				ScreenTipsTracker.trackActivityTaken(ScreenTipsTracker.buildActivityParams(tipPojo, activity));
			}
		}
		return tipView;
	}
	
	// 31111: load data request, 33111: update data request
	final DbCallback dataListener = new DbCallback() 
	{
		
		// Request 31111 carries the loaded rows. Each eligible row has every tip reset to untaken,
		// is saved back with request 33111, and then triggers showScreenTip for the stored tag.
		@Override
		public void onResult(ArrayList<ContentValues> valuesList, byte status,
				int requestCode)
		{			
			if(requestCode == 31111)
			{
				for(ContentValues values : valuesList)
				{
					int repeatCount = values.getAsInteger("RepeatCount");
					// A row is eligible when RepeatCount is -1 or greater than 1; for example, 3
					// and -1 qualify, while 0 and 1 do not.
					boolean isEligible = (repeatCount <= 1 && repeatCount != -1)? false : true;
					if(isEligible)
					{
						String jsonStr = values.getAsString("ActivityData");
						JSONObject jsonObject = JsonUtils.toJsonObject(jsonStr);
						BKUtilLogger.showDebugLog("bk_test", "Stip activity data:"+jsonObject);
						markTipsUntaken(jsonObject);
						BKUtilLogger.showDebugLog("bk_test", "Stip updated data:"+jsonObject);
						String jsonString = "";  
						// When jsonObject is null, an empty string is written back as the activity
						// data.
						if(jsonObject != null)
							jsonString= jsonObject.toString();
						String userId = AppState.getInstance().appUid;
						dbOperations.updateActivityData(activity.getActivityId(), activity.getCampaignId(), jsonString, userId, 33111,
								dataListener);	
						showScreenTip(getContext(),activityTag);
					}
				}
			}
			else if(requestCode == 33111)
			{
				BKUtilLogger.showDebugLog("bk_test","ScreenTip Act updated data response:"+status);
			}
			
			
		};
	};
	/**
	 * Sets isTaken to 0 on each entry of the screentips array in place, so the caller's object
	 * holds the reset data. A JSON error is logged, and entries reset before it stay reset.
	 */
	private void markTipsUntaken(JSONObject activityData)
	{
		try
		{
			JSONArray screenTipsArray = activityData.getJSONArray("screentips");
			if(screenTipsArray != null)
			{
				for(int index = 0; index < screenTipsArray.length(); index++)
				{
					JSONObject jsonObject = screenTipsArray.getJSONObject(index);
					jsonObject.put("isTaken", 0);
					screenTipsArray.put(index, jsonObject);
				}
				
			}
		}
		catch(JSONException jsonException)
		{
			BKUtilLogger.showErrorLog("bk_test","Exception", jsonException);
		}
	}
}
