/*
 * Builds one selectable option row of an opinion poll: the option text on the start side, a
 * non-clickable checkbox on the end side, and a 1 px divider under every row except the last. The
 * constructor builds the views once from the given option. The owning PollOptionsAdapter must then
 * call setIndex so that clicks can report the row position, and it uses setChecked or setOption to
 * show selection. A tap on a row that is not checked marks the poll answered and passes the index
 * to the adapter's setSelectedIndex; the row does not check itself.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.PollOptionsAdapter;
import com.quadavan.activity.opinionpoll.pojos.OpinionOption;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawableFactory;

/**
 * @class BKOpinionOptionsListRow
 * @brief This class represents single row for Opinion poll activity,
 * which contains option based on user preferences
 * design. It contains a checkbox with the option text beside it. It also displays a line divider at
 * the end of the row, for differentiating the options, unless it is the last row
 */

public class BKOpinionOptionsListRow extends LinearLayout {

    private String optionText = null;
    /**
     * Changed only by setChecked; onRowClicked reads it to ignore taps on the row that is already
     * selected.
     */
    private boolean checked = false;
    /**
     * Holds the row index as its tag, which is written by setIndex and read by onRowClicked.
     */
    private LinearLayout rootLayout = null;
    /**
     * Created in getCheckBox during construction; setOption and setChecked rely on it being there.
     */
    private CheckBox checkBox = null;
    /**
     * Receives the tapped row index through setSelectedIndex.
     */
    private PollOptionsAdapter selectionListener = null;
    private OpinionOption option = null;
    private OpinionPoll poll = null;
    private final ScreenDimensions dimensions;
    private final boolean isLastRow;

    /**
     * Constructor method
     *
     * @param context           Context
     * @param opinionPoll       Poll details
     * @param isLastRow         Identifies whether it is last row
     * @brief Constructor method represents single row for Opinion poll activity, which contains
     * an option based on user preferences
     */
    public BKOpinionOptionsListRow(final Context context, final OpinionPoll opinionPoll, final boolean isLastRow,
                                   final PollOptionsAdapter optionSelectionListener, final OpinionOption opinionOption) {
        super(context);
        this.selectionListener = optionSelectionListener;
        this.poll = opinionPoll;
        this.option = opinionOption;
        // The text must be set before createContainer runs, because getCheckBox puts optionText
        // into the text view.
        this.optionText = this.option.getText();
        dimensions = new ScreenDimensions(context);
        // Assigned before the views are built, because getCheckBox reads it to decide whether to
        // add the divider.
        this.isLastRow = isLastRow;
        addView(createContainer());
    }

    /**
     * @return Custom layout
     */
    public LinearLayout createContainer() {
        // Kept in a field because setIndex later stores the row index as this layout's tag.
        rootLayout = new LinearLayout(getContext());
        final LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.addView(createClickableLayout());
        return rootLayout;
    }

    /**
     * @return Clickable layout on selection depends on Options Layout
     */
    public LinearLayout createClickableLayout() {
        LinearLayout clickableLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams clickableParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        clickableLayout.setOrientation(LinearLayout.VERTICAL);
        clickableLayout.setLayoutParams(clickableParams);
        // The checkbox is not clickable, so taps anywhere in the row reach this listener.
        clickableLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                onRowClicked();
            }
        });
        View surveySeperatorView = new View(getContext());
        surveySeperatorView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1));
        surveySeperatorView.setBackgroundColor(Color.LTGRAY);
        clickableLayout.addView(getCheckBox());
        return clickableLayout;
    }


    /**
     * Stores the row index as the tag of the root layout
     *
     * @param index position of this row
     */
    public void setIndex(final int index) {
        // onRowClicked unboxes this tag as an int, so setIndex must be called before the row can
        // be tapped.
        rootLayout.setTag(index);

    }

    /**
     * Points the row at a new option, updates the checkbox from its selected flag and stores its
     * text in optionText. The text view and the checked field are not changed.
     */
    public void setOption(final OpinionOption opinionOption) {
        this.option = opinionOption;
        checkBox.setChecked(option.isSelected());
        optionText = this.option.getText();

    }

    /**
     * to set checkedbox is checked or not
     *
     * @param isChecked status of checkbox,if checked true otherwise false
     */
    public void setChecked(final boolean isChecked) {
        // Keeps three things in step: the checkbox, the option's selected flag and the checked
        // field.
        if (isChecked) {
            checkBox.setChecked(true);
            option.setSelected(true);
            checked = true;
        } else {
            checkBox.setChecked(false);
            option.setSelected(false);
            checked = false;
        }
    }

    /**
     * Tapping the already-selected row does nothing. Otherwise the poll is marked answered and the
     * adapter decides how the rows' checked states change.
     */
    private void onRowClicked() {
        if (!checked) {
            poll.setAnswered(true);
            selectionListener.setSelectedIndex((int) rootLayout.getTag());
        }
    }


    /**
     * @brief it sets up the checkbox, aligned to the end of the row, and the option text,
     * aligned to the start of the row, with padding calculated from the screen dimensions
     */
    @SuppressLint("NewApi")
    public View getCheckBox() {
        LinearLayout checkBoxContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        checkBoxContainer.setOrientation(LinearLayout.VERTICAL);
        checkBoxContainer.setLayoutParams(containerParams);
        float density = getResources().getDisplayMetrics().density;
        RelativeLayout relativeCheckBoxContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams relativeCheckBoxContainerParams = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Raw pixel margins, wider on tablets (40/25) than on phones (30/20).
        if (!poll.isTablet())
            relativeCheckBoxContainerParams.setMargins(30, 20, 30, 20);
        else
            relativeCheckBoxContainerParams.setMargins(40, 25, 40, 25);

        relativeCheckBoxContainer.setLayoutParams(relativeCheckBoxContainerParams);
        RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // The start and end rules follow right-to-left layouts and exist from API 17; older
        // devices fall back to plain left and right.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else {
            checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

        checkBox = new CheckBox(getContext());
        checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
        // The checkbox cannot toggle itself; its state changes only through setChecked, setOption
        // or the constructor.
        checkBox.setClickable(false);
        checkBox.setTextSize(new ScreenDimensions(getContext())
                .getTitleTextSize());
        checkBox.setTextColor(Color.parseColor("#797979"));
        checkBox.setGravity(Gravity.CENTER);
        checkBox.setChecked(option.isSelected());
        // The end padding is (int) (startPaddingDp * density + 0.8f) + innerSpacing. For example,
        // 10 dp at density 2.0 gives (int) 20.8 = 20 px plus innerSpacing, and the same sum is the
        // text's start padding, so both sides mirror.
        checkBox.setPadding(dimensions.getInnerSpacing(),
                dimensions.getInnerSpacing(),
                (int) ((dimensions.getStartPaddingDp() * density) + 0.8f)
                        + dimensions.getInnerSpacing(),
                dimensions.getInnerSpacing());
        checkBox.setLayoutParams(checkboxParams);
        checkBox.setButtonDrawable(CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(), false, BKActivityTypes.ACTIVITY_OPINION_POLL));

        TextView customTypeFaceTextView = new TextViewOpenSansRegular(
                getContext());
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
        } else {
            textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }
        // The text stops at the checkbox, so long text wraps instead of running under it.
        textLayoutParams.addRule(RelativeLayout.LEFT_OF, R.id.SURVEY_OPTION_CHECKBOX);
        customTypeFaceTextView
                .setLayoutParams(textLayoutParams);
        customTypeFaceTextView.setText(optionText);
        customTypeFaceTextView.setPadding((int) ((dimensions.getStartPaddingDp() * density) + 0.8f)
                + dimensions.getInnerSpacing(), dimensions.getInnerSpacing(),
                dimensions.getInnerSpacing(), dimensions.getInnerSpacing());
        customTypeFaceTextView
                .setTextSize(new ScreenDimensions(getContext())
                        .getHeaderTextSize());

        // Replaces the typeface with the OpenSans font loaded from the app assets.
        customTypeFaceTextView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf"));

        // Text longer than three lines is cut with an ellipsis at the end.
        customTypeFaceTextView.setMaxLines(3);
        customTypeFaceTextView.setEllipsize(TextUtils.TruncateAt.END);
        customTypeFaceTextView.setGravity(Gravity.CENTER_VERTICAL);
        customTypeFaceTextView.setTextColor(Color.parseColor("#393535"));

        // The hard-coded size and color set above act as defaults that the question-option
        // preferences may override.
        if(AppState.getInstance().uiPreferences!=null)
        {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(customTypeFaceTextView, BKActivityTypes.ACTIVITY_OPINION_POLL,BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Opinion Poll question option text view");
        }

        // A second preference pass for the option text type; unlike the first one, it logs nothing
        // when uiPreferences is missing.
        if(AppState.getInstance().uiPreferences!=null)
        {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(customTypeFaceTextView, BKActivityTypes.ACTIVITY_OPINION_POLL,BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
        }


        relativeCheckBoxContainer.addView(checkBox);
        relativeCheckBoxContainer.addView(customTypeFaceTextView);
        checkBoxContainer.addView(relativeCheckBoxContainer);
        // The last row gets no divider. Other rows get a 1 px line whose default color the
        // separator preferences may replace.
        if (!isLastRow) {
            View optionLine = new View(getContext());
            ViewGroup.LayoutParams lineParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            optionLine.setLayoutParams(lineParams);
            optionLine.setBackgroundColor(Color.parseColor("#DFDFDF"));
            if(AppState.getInstance().uiPreferences!=null)
            {
                AppState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(optionLine,BKActivityTypes.ACTIVITY_OPINION_POLL);
            }else
            {
                BKUtilLogger.showErrorLog("bk_test","Can't apply UI customization : Opinion Poll options separator - bg color.");
            }
            checkBoxContainer.addView(optionLine);
        }
        return checkBoxContainer;
    }

}
