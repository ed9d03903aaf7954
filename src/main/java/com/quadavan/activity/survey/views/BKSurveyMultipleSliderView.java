/*
 * Builds a survey screen for a slider question: the question's subtitle in a scrollable text view
 * next to or above a single-column GridView whose rows come from a SurveySliderAdapter. The
 * constructor stores the question, callback and survey, then adds the layout from createLayout,
 * which adds the question view before the slider grid. In landscape each of the two takes a weight
 * of 1 out of a weight sum of 2. This view never calls the callback itself; it only hands it to
 * the adapter along with the question.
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
import com.quadavan.utils.BKUtilLogger;

public class BKSurveyMultipleSliderView extends LinearLayout {
    /**
     * Consulted only to decide whether the slider grid gets padding.
     */
    private final Survey survey;
    private final SurveyQuestion question;
    private final OptionSelectedCallback callback;
    private final ScreenDimensions style;

    public BKSurveyMultipleSliderView(final Context context, final SurveyQuestion question, final OptionSelectedCallback callback, final Survey survey) {
        super(context);
        this.question = question;
        this.callback = callback;
        this.survey = survey;
        style = new ScreenDimensions(context);
        addView(createLayout());


    }

    public LinearLayout createLayout() {
        final LinearLayout layout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Portrait stacks the question over the sliders at the top; landscape places them side by
        // side, centered vertically, each half the width.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            layout.setOrientation(LinearLayout.VERTICAL);
            params.gravity = Gravity.TOP;
        } else {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setWeightSum(2f);
            params.gravity = Gravity.CENTER_VERTICAL;
        }
        layout.addView(createQuestionView());
        layout.addView(createSliderView());
        layout.setLayoutParams(params);

        return layout;
    }

    public TextView createQuestionView() {
        final TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.weight = 1f;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            // Landscape keeps the text vertically centered in its half; portrait centers it on
            // both axes.
            questionText.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            questionText.setGravity(Gravity.CENTER);
        }
        questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setMaxLines(3);
        layoutParams.setMargins(30, 15, 30, 15);
        // With at most three lines shown, this lets longer subtitles be scrolled inside the text
        // view rather than pushing the grid down.
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setLayoutParams(layoutParams);
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setPadding(style.getMarginLarge(), style.getMarginLarge(),
                style.getMarginLarge(), style.getMarginLarge());
        // Applied after the defaults so the preferences can override them; otherwise an error is
        // logged and the defaults stay.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        questionText.setText(this.question.getSubtitle());
        return questionText;
    }

    public GridView createSliderView() {

        final GridView gridView = new GridView(getContext());
        // A single column turns the grid into a vertical list with one adapter item per row.
        gridView.setNumColumns(1);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.weight = 1f;
        }
        gridView.setLayoutParams(layoutParams);
        // The scrollbar is hidden and the overscroll effect is turned off, so the list shows no
        // edge indicators.
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setScrollbarFadingEnabled(false);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        gridView.setAdapter(new SurveySliderAdapter(question, callback));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {

            }
        });

        // Padding is added only when the survey enables it; otherwise the grid reaches the edges
        // of its parent.
        if (survey.isPaddingEnabled()) {
            // The same value is used on all four sides.
            int margin = style.getItemSpacing();
            gridView.setPadding(margin, margin, margin, margin);
        }
        return gridView;
    }

}
