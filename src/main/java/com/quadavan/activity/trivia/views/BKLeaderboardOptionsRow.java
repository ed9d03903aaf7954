/*
 * Builds one leaderboard row: a vertical container holding a RelativeLayout with a score line, a
 * name line beneath it and a rank label centred on the right, followed by a one-pixel light grey
 * divider. The constructor creates and styles the three text views and then builds the container
 * through createContainer and createRow. bindAnswer later fills the texts from a TriviaAnswer and
 * tints the container when the answer's grade equals the question's grade name, and setIndex tags
 * the container with its position.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

public class BKLeaderboardOptionsRow extends LinearLayout  {

	/**
	 * Supplies the title and header text sizes for the current screen.
	 */
	private final ScreenDimensions textSizes;
	private final TextView scoreView;
	private final TextView nameView;
	private final TextView gradeView;
	/**
	 * Assigned by createContainer during construction; bindAnswer and setIndex both use it.
	 */
	private LinearLayout container;
	private final TriviaQuestion question;
	public BKLeaderboardOptionsRow(Context context,TriviaQuestion question,TriviaAnswer answer) {
		super(context);
		this.textSizes = new ScreenDimensions(context);
		this.question = question;

		scoreView = new TextViewOpenSansSemiBold(context);
		scoreView.setId(R.id.LEADER_BOARD_SCORE_VIEW);
		RelativeLayout.LayoutParams scoreLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// 10 dp converted to pixels for the device density, used as the shared margin.
		int padding=(int)DisplayUtils.dpToPx(10, context);
		int gradeMarginRight=(int)DisplayUtils.dpToPx(40, context);
		scoreLayoutParams.setMargins(padding, padding, padding, 0);
		

		scoreView.setLayoutParams(scoreLayoutParams);
		scoreView.setGravity(Gravity.LEFT);
		scoreView.setTextSize(textSizes.getTitleTextSize());
		scoreView.setTextColor(Color.parseColor("#373737"));

		nameView = new TextViewOpenSansRegular(context);
		RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// BELOW resolves against the id given to scoreView above, which stacks the name under the
		// score.
		nameLayoutParams.addRule(RelativeLayout.BELOW,R.id.LEADER_BOARD_SCORE_VIEW);
		nameLayoutParams.setMargins(padding, 0,padding, padding);
		nameView.setLayoutParams(nameLayoutParams);
		nameView.setGravity(Gravity.LEFT);
		nameView.setTextSize(textSizes.getHeaderTextSize());
		nameView.setTextColor(Color.parseColor("#b3b3b3"));

		gradeView = new TextViewOpenSansRegular(context);		
		RelativeLayout.LayoutParams gradeLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Right-aligned and vertically centred, so the rank sits opposite the stacked score and
		// name.
		gradeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		gradeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
		if(!question.isFullScreen())
		{
			gradeLayoutParams.setMargins(padding, padding, gradeMarginRight, padding);
		}
		else{
		
			gradeLayoutParams.setMargins(padding, padding,gradeMarginRight, padding);
		}
		gradeView.setLayoutParams(gradeLayoutParams);
		gradeView.setGravity(Gravity.CENTER);
		gradeView.setTextSize(textSizes.getTitleTextSize());
		gradeView.setTextColor(Color.parseColor("#373737"));
		gradeView.setAllCaps(true);
		addView(createContainer());
	}

	/**
	 * The constructor already calls this once, after which the three text views have a parent, so
	 * a second call would make addView throw IllegalStateException.
	 */
	public LinearLayout createContainer() {
		Context context=this.getContext();
		container = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);

		// The row goes in first and the divider second, so the line sits under each entry.
		container.addView(createRow());

		View divider = new View(context);
		// One raw pixel high, not scaled by density.
		LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		divider.setLayoutParams(lineParams);
		divider.setBackgroundColor(Color.LTGRAY);

		container.addView(divider);
		return container;
	}

	public RelativeLayout createRow(){
		Context context=this.getContext();
		RelativeLayout innerLayout = new RelativeLayout(context);
		
		LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);
	
		innerLayout.addView(scoreView);
		innerLayout.addView(nameView);
		innerLayout.addView(gradeView);
		innerLayout.setLayoutParams(rowParams);
		return innerLayout;
	}


	/**
	 * Throws if the answer text or the question's grade name is null. Matching ignores case and
	 * surrounding spaces on both sides.
	 */
	public void bindAnswer(TriviaAnswer item) {
		// E.g. text " b " becomes "B", which matches a grade name of "b" and is shown as "GRADE -
		// B".
		String grade = item.getText().toUpperCase().trim();
		String userGrade  = question.getGradeName().toUpperCase().trim();
		// Highlight the row whose grade matches the question's grade
		if(grade.equalsIgnoreCase(userGrade))
		{
			// A pink default that UI preferences may override; when preferences are absent, the
			// default stays and an error is logged.
			BKUIPrefComponents.BKBGColors colors = new BKUIPrefComponents.BKBGColors();
			colors.setColor(Color.parseColor("#f08e9b"));
			if (AppState.getInstance().uiPreferences != null) {
				AppState.getInstance().uiPreferences.setPreferencesForUIColor(colors, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityColorTypes.BKACTIVITY_TRIVIA_GRADE_COLOR);
			}else{
				BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : trivia  activity - BKACTIVITY_TRIVIA_GRADE_COLOR.");
			}
			container.setBackgroundColor(colors.getColor());
		}
		else{
			// Resets to white on a non-match.
			container.setBackgroundColor(Color.WHITE);;	
		
		}
		Context context = scoreView.getContext();
		scoreView.setText("GRADE - " +grade);
		// Score and position are passed as format arguments of the leader_board_name resource.
		nameView.setText(context.getString(R.string.leader_board_name,
				item.getScore(), item.getPosition()));

		// Calls toString on the rank, so a null rank throws here.
		gradeView.setText(item.getRank().toString());
	}

	public void setIndex(int index) {
		// Tags the container, not the row itself, with the boxed index.
		container.setTag(Integer.valueOf(index));
	}
}
