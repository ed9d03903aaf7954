/*
 * Renders one selectable option of a survey options question; a SurveyOptionsAdapter can rebind
 * the row to another option through bind. Each row holds a non-clickable checkbox at the end edge,
 * the option's label beside it, a hidden input for option-specific text, a thin separator and a
 * hidden input for the question's own free text. Tapping the row flips the option's exclusive
 * flag, which is the state the checkbox shows. It then reveals and focuses the option input when
 * the option is flagged visible, and reports the option to the adapter through selectOption.
 * setFreeFormVisible and setInputVisibility let the caller show or hide the two inputs later, the
 * first also setting the option's checked flag.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.SurveyOptionsAdapter;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawableFactory;
import com.quadavan.utils.ViewUtils;

public class BKSurveyOptionsResponseRow extends LinearLayout {


    private final SurveyOptionsAdapter adapter;
    private final SurveyQuestion question;
    /**
     * Label text, copied from the option at construction and again on each bind.
     */
    private String optionText;
    private final Survey survey;
    private LinearLayout rowLayout;
    private TextView optionLabel;
    private EditText optionInput;
    private final ScreenDimensions style;
    private EditText answerInput;
    private CheckBox checkBox;
    private SurveyOption option;
    /**
     * Kept so bind can detach the watcher tied to the previous option before attaching a new one.
     */
    private AnswerTextWatcher optionWatcher;
    /**
     * Taken from the option's isVisible flag; it decides whether setFreeFormVisible(true) may show
     * the option input.
     */
    private boolean hasFreeForm = false;


    /**
     * The callback is accepted but not stored. Selections are reported through the adapter.
     */
    public BKSurveyOptionsResponseRow(Context context, SurveyOptionsAdapter adapter,
            SurveyQuestion question,
                                      SurveyOption option, final OptionSelectedCallback callback, Survey survey) {
        super(context);
        this.adapter = adapter;
        this.option = option;
        this.optionText = option.text;
        this.question = question;
        style = new ScreenDimensions(context);
        this.survey = survey;
        this.hasFreeForm = option.isVisible();
        addView(createLayout());
    }

    /**
     * Rebinds this row to the given option.
     */
    public void bind(SurveyOption option) {

        this.option = option;
        // The checkbox reflects isExclusive, the same flag the row's click handler flips.
        checkBox.setChecked(this.option.isExclusive());
        optionText = option.text;
        optionLabel.setText(optionText);
        // Refreshed so later setFreeFormVisible calls use the new option's flag; the option
        // input's current visibility is left as it was.
        hasFreeForm = this.option.isVisible();
        // The option input's watcher is swapped for one on the new option before its text is set.
        optionInput.removeTextChangedListener(optionWatcher);
        optionInput.addTextChangedListener(optionWatcher = new AnswerTextWatcher(null, this.option, 1));
        optionInput.setText(this.option.getAltText());
        // Both the question and the adapter are fixed for the life of the row, so only the
        // option changes on rebind.
        answerInput.setText(question.getTitle());
    }

    /**
     * The position is stored as a tag on the inner row layout, not on this view itself.
     */
    public void setIndex(int verticalIndex) {
        rowLayout.setTag(verticalIndex);
    }

    public LinearLayout createLayout() {
        rowLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rowLayout.setOrientation(LinearLayout.VERTICAL);
        rowLayout.setLayoutParams(params);
        rowLayout.addView(createOptionLayout());
        return rowLayout;
    }

    public LinearLayout createOptionLayout() {
        final LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layout.addView(getCheckBox());
        layout.setLayoutParams(params);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isExclusive());
                // Each tap flips the flag, so a second tap deselects; the checkbox is not updated
                // here and reads the flag only when built or rebound.
                option.setExclusive(!option.isExclusive());
                if (option.isExclusive()) {
                    BKUtilLogger.showDebugLog("bk_test", " checkbox visibility ==" + option.isVisible());
                    // Only options flagged visible reveal their input, which is focused and the
                    // keyboard requested; a null InputMethodManager just skips the keyboard.
                    if (option.isVisible()) {
                        optionInput.setVisibility(VISIBLE);
                        optionInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.showSoftInput(optionInput, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
                // Reported on every tap, select or deselect, after the flag has been flipped;
                // deselecting does not hide the input here, only setFreeFormVisible(false) does in
                // this class.
                adapter.selectOption(option);
            }
        });
        return layout;
    }

    public void setFreeFormVisible(boolean isFreeFormVisible) {
        // Showing depends on hasFreeForm, but the checked flag is set either way; hiding always
        // clears both, whatever hasFreeForm is.
        if (isFreeFormVisible) {
            if (hasFreeForm) {
                optionInput.setVisibility(VISIBLE);
            }
            option.checked = (true);
        } else {
            optionInput.setVisibility(View.GONE);
            option.checked = (false);
        }
    }

    /**
     * Targets the question-level input, which is created GONE and changes visibility only through
     * this method.
     */
    public void setInputVisibility(int visibility) {
        answerInput.setVisibility(visibility);
    }

    private StateListDrawable createCheckBoxDrawable(){
        // Both multiple-selection question types, with or without free form, get one drawable
        // variant; every other type gets the other variant for the survey activity.
        if (question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITH_FREE_FORM || question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM) {
            return CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(), true);
        } else {
            return CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(),false,BKActivityTypes.ACTIVITY_SURVEY);
        }
    }
    public View getCheckBox() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams linearLayoutParams
                = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(linearLayoutParams);
        // Pixels per dp, used below to scale getStartPaddingDp into extra start padding.
        float scale = getResources().getDisplayMetrics().density;

        RelativeLayout relativeLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);



        // Enabled survey padding widens the row's outer margins from 30 by 20 to 40 by 25 pixels.
        if(!survey.isPaddingEnabled()) {
            layoutParams.setMargins(30, 20, 30, 20);
        }else{
            layoutParams.setMargins(40, 25, 40, 25);
        }
        relativeLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // From API 17 the checkbox aligns to the end edge, which follows layout direction; older
        // versions fall back to the right edge.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        checkBoxParams.setMargins(10, 0, 10, 0);
        checkBox = new CheckBox(getContext());
        checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
        // Not clickable, so taps fall through to the enclosing layout's listener, which does the
        // toggling.
        checkBox.setClickable(false);
        checkBox.setLayoutParams(checkBoxParams);
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setChecked(option.isExclusive());
        // Example: with a start padding of 2 dp at density 3.0, 2 × 3 + 0.8 = 6.8, which truncates to
        // 6 pixels added to the inner spacing.
        checkBox.setPadding(style.getInnerSpacing() + (int) (style.getStartPaddingDp() * scale + 0.8f), style.getInnerSpacing(), style.getInnerSpacing(), style.getInnerSpacing());
        checkBox.setTextColor(Color.BLACK);
        checkBox.setButtonDrawable(createCheckBoxDrawable());

        optionLabel = new TextViewOpenSansRegular(getContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // The label is bounded between the start edge and the checkbox, so long text wraps before
        // reaching it and is cut with an ellipsis after three lines.
        params.addRule(RelativeLayout.LEFT_OF, R.id.SURVEY_OPTION_CHECKBOX);
        params.setMargins(10, 0, 10, 0);
        optionLabel.setLayoutParams(params);
        optionLabel.setText(optionText);
        optionLabel.setPadding(style.getInnerSpacing() + (int) (style.getStartPaddingDp() * scale + 0.8f), style.getInnerSpacing(), style.getInnerSpacing(), style.getInnerSpacing());
        optionLabel.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
        Typeface typeFace = Typeface.createFromAsset(getContext().getAssets(),
                "fonts/OpenSans-Regular.ttf");
        optionLabel.setTypeface(typeFace);
        optionLabel.setMaxLines(3);
        optionLabel.setEllipsize(TextUtils.TruncateAt.END);
        optionLabel.setGravity(Gravity.CENTER_VERTICAL);
        optionLabel.setTextColor(Color.parseColor("#797979"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(optionLabel,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        }
        // Applied after the option-label preferences, so any property it sets overrides the one
        // set just before.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(optionLabel,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }




        relativeLayout.addView(checkBox);
        relativeLayout.addView(optionLabel);
        // Free-form input belonging to this option, shown once the option is selected.
        optionInput = createEditText(GONE, true, option.getIdentifier(),
                LayoutParams.WRAP_CONTENT,5);
        // Tied to the option given at construction; bind replaces it with one for the new option.
        optionInput.addTextChangedListener(optionWatcher = new AnswerTextWatcher(null,option,1));
        // The question-level input is given the touch-target size as its height and the shadow
        // size as its vertical margin.
        final int height = new ScreenDimensions(getContext()).getTouchTargetSize();
        // Free-form input belonging to the question as a whole.
        answerInput = createEditText(GONE, false,
                question.getHint(), height, new ScreenDimensions(getContext()).getShadowSize());
        answerInput.setPadding(10, 0, 10, 0);
        // Unlike the option input's watcher, bind never replaces this one, so it stays tied to the
        // question and the option the row was built with.
        answerInput.addTextChangedListener(new AnswerTextWatcher(question, option,2));
        answerInput.setBackgroundColor(Color.parseColor("#F2F2F2"));
        answerInput.setTextColor(Color.parseColor("#B8B8B8"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForEditText(answerInput,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
        }

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForEditText(optionInput,
                    BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text for options");
        }

        // Child order is the checkbox and label row, the option input, the separator, then the
        // question-level input.
        linearLayout.addView(relativeLayout);
        linearLayout.addView(optionInput);
        View view = new View(getContext());
        // A one-pixel-high line between the option part and the question-level input.
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);

        // Without survey padding the separator uses the small style margin on all sides; with it,
        // a fixed 20 pixels.
        if(!survey.isPaddingEnabled()) {
            viewParams.setMargins(style.getMarginSmall(), style.getMarginSmall(), style.getMarginSmall(), style.getMarginSmall());
        }else{
            viewParams.setMargins(20, 20, 20, 20);
        }

        view.setLayoutParams(viewParams);
        view.setBackgroundColor(Color.parseColor("#E6E6E6"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences
                    .setPreferencesForOptionsSeparatorView(view, BKActivityTypes.ACTIVITY_SURVEY
                            );
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey "
                    + "options separator - bg color.");
        }
        linearLayout.addView(view);
        linearLayout.addView(answerInput);
        return linearLayout;
    }

    /**
     * Builds one input from the given visibility, line mode, hint and layout height; the padding
     * argument becomes the top and bottom margin, not inner padding.
     */
    private EditText createEditText(int visibility, final boolean singleLine, String hint, int height, int padding) {
        LinearLayout.LayoutParams
                params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.setMargins(10, padding, 10, padding);
        EditText inputText = new EditTextOpenSansRegular(getContext());
        ViewUtils.setHeight(inputText, 140);
        inputText.setVisibility(visibility);
        inputText.setGravity(Gravity.START | Gravity.TOP);
        inputText.setTextSize(new ScreenDimensions(getContext()).getHeaderTextSize());
        inputText.setHint(hint);
        inputText.setId(R.id.SURVEY_EDIT_VIEW);
        inputText.setSingleLine(singleLine);
        inputText.setBackgroundResource(R.drawable.rounded_corners_edittext);
        inputText.setCursorVisible(true);
        inputText.setLayoutParams(params);
        inputText.setHintTextColor(Color.parseColor("#B1B1B1"));
        inputText.setTextColor(Color.parseColor("#717171"));
        return inputText;
    }


}
