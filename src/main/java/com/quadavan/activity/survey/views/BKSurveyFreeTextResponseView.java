/*
 * Builds a survey screen for a free-text question: the question's subtitle shown as text beside or
 * above an editable answer box. The constructor sets the outer gravity from the orientation and
 * adds a container whose inner LinearLayout holds the question view first and the answer view
 * second. In landscape the two views split the row through a weight of 1 each against a weight sum
 * of 2; in portrait they stack vertically. Typing in the answer box updates the shared
 * SurveyQuestion through two text watchers and calls the OptionSelectedCallback on each change.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;
import com.quadavan.utils.ViewUtils;

public class BKSurveyFreeTextResponseView extends RelativeLayout {


    /**
     * Its subtitle is displayed as the question, its title pre-fills the answer box, and its
     * answered flag is written back by the answer watcher.
     */
    private final SurveyQuestion question;
    /**
     * Called on every change of the answer text, never from anywhere else in this view.
     */
    private final OptionSelectedCallback callback;
    /**
     * Sized from the constructor's context and used for the large padding around the question
     * text.
     */
    private final ScreenDimensions style;


    public BKSurveyFreeTextResponseView(final Context context, final SurveyQuestion question, final OptionSelectedCallback callback) {
        super(context);
        this.callback = callback;
        this.question = question;
        style = new ScreenDimensions(context);
        // Landscape centers the content, where question and answer sit side by side; portrait pins
        // it to the top.
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            setGravity(Gravity.CENTER);
        } else {
            setGravity(Gravity.TOP);
        }
        addView(createContainer());
    }


    private RelativeLayout createContainer() {
        RelativeLayout container = new RelativeLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        container.setLayoutParams(layoutParams);
        container.addView(getFreeFormTextView());
        return container;
    }

    private LinearLayout getFreeFormTextView() {
        final LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Portrait stacks the question over the answer; landscape lays them side by side, and the
        // weight sum of 2 matches the weight of 1 each child gets in landscape, so each takes half
        // the width.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            linearLayout.setOrientation(LinearLayout.VERTICAL);
        } else {
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setWeightSum(2f);
        }
        linearLayout.addView(createQuestionView());
        linearLayout.addView(createAnswerView());
        linearLayout.setLayoutParams(layoutParams);
        return linearLayout;
    }

    private View createQuestionView() {
        final TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams.weight = 1f;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
        }
        questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
        layoutParams.setMargins(30, 15, 30, 15);
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setTextColor(Color.BLACK);
        questionText.setMaxLines(3);
        questionText.setEllipsize(TextUtils.TruncateAt.END);
        questionText.setLayoutParams(layoutParams);
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setGravity(Gravity.CENTER);
        questionText.setPadding(style.getMarginLarge(), style.getMarginLarge(),
                style.getMarginLarge(), style.getMarginLarge());
        // Customization runs after the defaults above so that it can override them; without
        // preferences the defaults stay and an error is logged.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        questionText.setText(this.question.getSubtitle());

        return questionText;
    }

    private View createAnswerView() {

        final int freeformMargin = new ScreenDimensions(getContext()).getPaddingSize();
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams layoutParams;
        // In landscape the answer takes the other half of the width with fixed 100-pixel top and
        // bottom margins; in portrait it fills the height left below the question with equal
        // margins on all sides.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1f;
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(freeformMargin, 100, freeformMargin, 100);
        } else {
            layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(freeformMargin, freeformMargin, freeformMargin, freeformMargin);
        }

        linearLayout.setLayoutParams(layoutParams);
        final EditText answer = new EditTextOpenSansRegular(getContext());
        LinearLayout.LayoutParams editTextParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        ViewUtils.setHeight(answer, 140);
        answer.setBackgroundResource(R.drawable.rounded_corners_edittext);
        // The title is written before either watcher is attached, so pre-filling neither marks the
        // question answered nor triggers the callback.
        if (question.getTitle().length() > 0) {
            answer.setText(question.getTitle());
        }
        answer.setMaxLines(3);
        answer.setPadding(10, 10, 10, 10);
        answer.setCursorVisible(true);
        answer.addTextChangedListener(new AnswerTextWatcher(question, null,2));
        answer.setLayoutParams(editTextParams);
        answer.setHintTextColor(Color.parseColor("#B1B1B1"));
        answer.setTextColor(Color.parseColor("#717171"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForEditText(answer,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        // Marks the question answered while the text is non-empty and notifies the callback.
        answer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (s.length() != 0) {
                    question.setAnswered(true);
                } else {
                    question.setAnswered(false);
                }
                // Fires on every edit, including a deletion that empties the field, so the
                // callback sees the answered flag both set and cleared.
                callback.onResponseReceived();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        linearLayout.addView(answer);

        return linearLayout;
    }
}
