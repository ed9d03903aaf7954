/*
 * Builds a survey screen for a slider rating question: the question's subtitle in a text view plus
 * a slider row created from the question's first option. createLayout places the two built views
 * in a container that is vertical in portrait and horizontal with a weight sum of 2 otherwise. In
 * landscape each builder gives its view weight 1, so the question and the slider share the width
 * equally. The survey is kept so its padding flag can decide the spacing around the slider row.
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

public class BKSurveySliderRatingView extends LinearLayout
{

    private final SurveyQuestion question;
    private final OptionSelectedCallback optionCallback;
    private final ScreenDimensions sizeHelper;
    private final Survey survey;

    public BKSurveySliderRatingView(Context context, SurveyQuestion question, OptionSelectedCallback optionCallback, Survey survey)
    {
        super(context);
        this.survey = survey;
        this.question = question;
        this.optionCallback = optionCallback;
        sizeHelper = new ScreenDimensions(context);

        addView(createLayout());
    }

    public LinearLayout createLayout()
    {
        LinearLayout sliderContainer = new LinearLayout(getContext());
        LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Portrait stacks the children and pins the container to the top. Other orientations lay
        // them side by side, centred vertically, with a weight sum of 2 for the two weighted
        // children.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            sliderContainer.setOrientation(LinearLayout.VERTICAL);
            containerParams.gravity = Gravity.TOP;
        }
        else
        {
            containerParams.gravity = Gravity.CENTER_VERTICAL;
            sliderContainer.setOrientation(LinearLayout.HORIZONTAL);
            sliderContainer.setWeightSum(2.0F);
        }

        sliderContainer.addView(createQuestionView());
        sliderContainer.addView(createResponseView());

        sliderContainer.setLayoutParams(containerParams);
        return sliderContainer;
    }

    public TextView createQuestionView()
    {
        TextView questionText = new TextViewOpenSansRegular(getContext());
        LinearLayout.LayoutParams questionParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // In landscape, weight 1 claims half the row, and the layout gravity centres the view
        // itself vertically within the horizontal container.
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            questionParams.weight = 1;
            questionParams.gravity = Gravity.CENTER_VERTICAL;
        }
        else
        {
            // This gravity does not last, because the setGravity(CENTER) further down replaces it
            // and leaves the text centred in both orientations.
            questionText.setGravity(Gravity.TOP);
        }
        questionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
        // Raw pixel margins, equal on the left and right, set on the params before they are
        // attached two lines below. The inner padding comes from the screen-size helper instead.
        questionParams.setMargins(30, 15, 30, 15);
        questionText.setTypeface(Typeface.DEFAULT);
        questionText.setLayoutParams(questionParams);
        questionText.setMaxLines(3);
        questionText.setMovementMethod(new ScrollingMovementMethod());
        questionText.setId(R.id.SURVEY_QUESTION_ID);
        questionText.setTextColor(Color.parseColor("#717171"));
        questionText.setPadding(sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge(), sizeHelper.getMarginLarge());
        // Preferences run after the defaults above, so what they set on the text view replaces
        // those values. Without them only an error is logged.
        if (null != AppState.getInstance().uiPreferences)
        {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(questionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_TV);
        }
        else
        {
            BKUtilLogger.showErrorLog("bk_test", "Can't customize UI preference null");
        }
        // Runs after the preferences, so any gravity applied earlier, including one from the
        // preferences or the portrait branch, is replaced by centring.
        questionText.setGravity(Gravity.CENTER);
        questionText.setText(this.question.getSubtitle());
        return questionText;
    }

    public View createResponseView()
    {
        // Assumes at least one option, since only the first is passed to the slider row along with
        // the shared callback.
        SurveyOption option = question.getOptions().get(0);
        View responseView = new BKSurveySliderResponseRow(getContext(), question, option, optionCallback);
        // Height wraps the row's content, unlike the single-rating row, which fills its parent. In
        // landscape, weight 1 gives the row the second half of the width.
        LinearLayout.LayoutParams responseParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            responseParams.weight = 1;
        }
        responseView.setLayoutParams(responseParams);
        // The survey must be non-null here. When its padding flag is set, the same item spacing
        // pads all four sides of the row; otherwise the row keeps whatever padding it already has.
        if (this.survey.isPaddingEnabled())
        {
            int spacing = sizeHelper.getItemSpacing();
            responseView.setPadding(spacing, spacing, spacing, spacing);
        }
        return responseView;
    }
}
