/*
 * Builds a survey screen for a single rating question: a text view with the question's subtitle,
 * placed above or beside a rating row built from the question's first option. The constructor sets
 * the root's gravity by orientation and then calls createLayout, which asks the two builder
 * methods for their children. Each builder reads the current orientation itself, so the layout
 * params it returns match the container's direction. The question and callback passed to the
 * constructor are shared by both children, and the callback is only handed on to the rating row.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

public class BKSurveySingleRatingResponseView extends RelativeLayout
{

    private final SurveyQuestion question;
    private final OptionSelectedCallback optionCallback;
    /**
     * Created once from the constructor's context and used for the question padding, while the
     * text size comes from a fresh ScreenDimensions instance.
     */
    private final ScreenDimensions sizeHelper;

    public BKSurveySingleRatingResponseView(Context context, SurveyQuestion question, OptionSelectedCallback optionCallback, Survey survey)
    {
        super(context);
        this.question = question;
        this.optionCallback = optionCallback;
        sizeHelper = new ScreenDimensions(context);
        // Landscape centres the whole content block inside this relative layout, and any other
        // orientation pins it to the top edge.
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE)
        {
            this.setGravity(Gravity.CENTER);
        }
        else
        {
            this.setGravity(Gravity.TOP);
        }

        addView(createLayout());
    }

    public LinearLayout createLayout()
    {
        LinearLayout baseLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams baseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Portrait stacks the question above the rating with wrap-content height. Every other
        // orientation takes the horizontal branch, which fills the parent and sets a weight sum of
        // 2, so in landscape the two children, each given weight 1, split the width in halves.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            baseLayout.setOrientation(LinearLayout.VERTICAL);
        }
        else
        {
            baseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            baseLayout.setOrientation(LinearLayout.HORIZONTAL);
            baseLayout.setWeightSum(2.0F);
            baseParams.gravity = Gravity.CENTER_VERTICAL;
        }

        // Add the question, then its rating row.
        baseLayout.addView(createQuestionView());
        baseLayout.addView(createResponseView());

        baseLayout.setLayoutParams(baseParams);
        return baseLayout;
    }

    public TextView createQuestionView()
    {
        TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            questionParams.weight = 1;
            questionText.setGravity(Gravity.CENTER_VERTICAL);
        }
        else
        {
            questionText.setGravity(Gravity.CENTER);
        }
        // Margins are raw pixel counts that are not scaled by screen density, and the right margin
        // is half the left. The padding below comes from the screen-size helper instead.
        questionParams.setMargins(30, 15, 15, 15);
        questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setLayoutParams(questionParams);
        // At most three lines are shown, and the scrolling movement method lets a longer subtitle
        // scroll inside that box.
        questionText.setMaxLines(3);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setId(R.id.SURVEY_QUESTION_ID);
        questionText.setPadding(sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge());
        // Preferences are applied after all the defaults above, so whatever they set on the text
        // view replaces those defaults. When they are absent the defaults stay and only an error
        // log is written.
        if (null != AppState.getInstance().uiPreferences)
        {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        questionText.setText(this.question.getSubtitle());
        return questionText;
    }

    public View createResponseView()
    {
        // Only the first option is used, so the question must carry at least one option or get(0)
        // fails before the row is built.
        SurveyOption option = question.getOptions().get(0);
        View responseView = new BKSurveyRatingResponseRow(getContext(), question, option, optionCallback);
        // The row fills its parent. In landscape, weight 1 takes the second half of the weight sum
        // of 2 set in createLayout, and the row is centred vertically.
        LinearLayout.LayoutParams ratingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            ratingParams.weight = 1;
            ratingParams.gravity = Gravity.CENTER_VERTICAL;
        }
        responseView.setLayoutParams(ratingParams);

        return responseView;
    }

}
