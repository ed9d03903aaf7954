/*
 * Builds the screen for a rating-type survey question: a question label, then a one-column grid
 * whose rows come from SurveyRatingAdapter. The adapter receives only the question and the
 * callback. The constructor stores its inputs and a ScreenDimensions before calling buildLayout,
 * which reads them. The arrangement follows the orientation at build time, and the survey is used
 * here only to decide whether the grid gets padding.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.SurveyRatingAdapter;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyRatingResponseView extends LinearLayout {
	private final ScreenDimensions dimens;
	private final OptionSelectedCallback callback;
	private final SurveyQuestion question;
	private final Survey survey;

	public BKSurveyRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
			Survey survey) {
		super(context);
		this.survey = survey;
		this.question = question;
		this.callback = callback;
		this.dimens = new ScreenDimensions(context);
		this.addView(buildLayout());
	}

	/**
	 * In landscape both children get width 0 and weight 1 under a weight sum of 2, so each takes
	 * half the width. In portrait they stack with the label on top.
	 */
	public LinearLayout buildLayout() {
		BKUtilLogger.showInfoLog("bk_test", "addViews-BKSurveyRatingResponseView ");
		LinearLayout linearLayout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			linearLayout.setGravity(Gravity.TOP);
		} else {
			linearLayout.setWeightSum(2f);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER);
		}
		linearLayout.addView(createLabel());
		linearLayout.addView(createOptionsView());
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	public TextView createLabel() {
		LayoutParams layoutParams;
		TextView questionText = new TextViewOpenSansRegular(getContext());
		// The label's text is centred vertically in landscape and centred both ways in portrait.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			layoutParams.weight = 1;
			questionText.setGravity(Gravity.CENTER_VERTICAL);
		} else {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			questionText.setGravity(Gravity.CENTER);
		}
		layoutParams.setMargins(30, 15, 30, 15);
		questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
		questionText.setTypeface(Typeface.DEFAULT);
		// At most three lines are shown, and the scrolling movement method lets a longer subtitle
		// scroll inside the label.
		questionText.setMaxLines(3);
		questionText.setMovementMethod(new ScrollingMovementMethod());
		questionText.setLayoutParams(layoutParams);
		String colorCode = "#717171";
		questionText.setTextColor(Color.parseColor(colorCode));
		questionText.setPadding(dimens.getMarginLarge(), dimens.getMarginLarge(), dimens.getMarginLarge(),
				dimens.getMarginLarge());
		// The defaults above are set first so the UI preferences can replace them. When there are
		// no preferences the defaults stay and, unlike the options screen, nothing is logged.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		}
		questionText.setText(question.getSubtitle());
		return questionText;
	}

	public GridView createOptionsView() {
		GridView optionsListView = new GridView(getContext());
		// A single column makes the grid act as a vertical list of rating rows.
		optionsListView.setNumColumns(1);
		LayoutParams layoutParams;
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
			layoutParams.weight = 1;
		} else {
			layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		optionsListView.setLayoutParams(layoutParams);

		optionsListView.setScrollbarFadingEnabled(false);
		optionsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		optionsListView.setVerticalScrollBarEnabled(false);

		// The adapter supplies the rows, so it is the adapter that receives the question and
		// callback.
		final SurveyRatingAdapter adapter = new SurveyRatingAdapter(question, callback);
		optionsListView.setAdapter(adapter);

		optionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {

			}
		});
		// Padding is applied only when the survey enables it; otherwise the grid keeps its default
		// padding.
		if (survey.isPaddingEnabled()) {
			int spacing = dimens.getItemSpacing();
			optionsListView.setPadding(spacing, spacing, spacing, spacing);
		}

		return optionsListView;
	}
}
