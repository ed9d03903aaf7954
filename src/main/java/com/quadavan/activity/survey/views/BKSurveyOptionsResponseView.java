/*
 * Builds the screen for an options-type survey question: a styled question text, then a one-column
 * grid whose rows come from SurveyOptionsAdapter. The constructor stores the question, callback,
 * survey and a ScreenDimensions, then calls buildLayout. buildLayout reads the current orientation
 * once and adds createQuestionView before createOptionsView. The callback and survey are passed on
 * to the adapter rather than used here, apart from the survey's padding flag.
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
import com.quadavan.uicomponents.SurveyOptionsAdapter;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyOptionsResponseView extends LinearLayout {
	private final ScreenDimensions dimens;
	private final OptionSelectedCallback callback;
	private final SurveyQuestion question;
	private final Survey survey;

	public BKSurveyOptionsResponseView(Context context, SurveyQuestion question, OptionSelectedCallback callback,
			Survey survey) {
		super(context);
		this.question = question;
		this.callback = callback;
		this.dimens = new ScreenDimensions(context);
		this.survey = survey;
		// buildLayout reads question, callback, dimens and survey, so every field must be
		// assigned before this call.
		this.addView(buildLayout());
	}

	/**
	 * In portrait the question sits above the options. In landscape they sit side by side under a
	 * weight sum of 2, and each child is given weight 1 of that sum in its own create method.
	 */
	public LinearLayout buildLayout() {
		LinearLayout linearLayout = new LinearLayout(getContext());
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The orientation is read only while building, so the arrangement stays as it was when the
		// view was created.
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			layoutParams.gravity = Gravity.TOP;
		} else {
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setWeightSum(2f);
			layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		}
		linearLayout.addView(createQuestionView());
		linearLayout.addView(createOptionsView());
		linearLayout.setLayoutParams(layoutParams);
		return linearLayout;
	}

	public TextView createQuestionView() {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView questionText = new TextViewOpenSansRegular(getContext());

		// These margins are fixed numbers rather than ScreenDimensions values, unlike the padding
		// set below.
		layoutParams.setMargins(15, 15, 15, 15);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

			layoutParams.weight = 1;
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
		} else {
			questionText.setGravity(Gravity.CENTER);
		}
		questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
		String colorCode = "#717171";
		questionText.setTextColor(Color.parseColor(colorCode));
		questionText.setTypeface(Typeface.DEFAULT);
		// At most three lines are shown. The scrolling movement method lets a longer subtitle
		// scroll inside the view instead of being lost.
		questionText.setMaxLines(3);
		questionText.setMovementMethod(new ScrollingMovementMethod());
		questionText.setLayoutParams(layoutParams);
		questionText.setPadding(dimens.getMarginLarge(), dimens.getMarginLarge(), dimens.getMarginLarge(),
				dimens.getMarginLarge());

		// The defaults above are set first so that anything the UI preferences apply replaces
		// them. Without preferences the defaults stay and only an error is logged.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
		}

		// The question's subtitle is the text shown here; the text is set after styling, so the
		// preferences do not depend on it.
		questionText.setText(question.getSubtitle());

		return questionText;
	}

	public View createOptionsView() {
		GridView optionsListView = new GridView(getContext());
		// A single column makes the grid act as a vertical list of option rows supplied by the
		// adapter.
		optionsListView.setNumColumns(1);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Only landscape gives the grid a weight. In portrait it fills the space left below
			// the question.
			layoutParams.weight = 1;
		}
		optionsListView.setLayoutParams(layoutParams);
		optionsListView.setScrollbarFadingEnabled(false);
		optionsListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		optionsListView.setVerticalScrollBarEnabled(false);

		final SurveyOptionsAdapter adapter = new SurveyOptionsAdapter(question, callback, survey);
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
