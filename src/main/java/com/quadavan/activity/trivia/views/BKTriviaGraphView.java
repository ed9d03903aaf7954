/*
 * Builds a trivia result screen from a TriviaQuestion: a header showing the user's score and
 * grade, a bar or pie chart of the grade ranks, and a submit button, stacked vertically. The
 * constructor builds every view at once through buildContentLayout. graphType decides which chart
 * view is created, so only one of barView and pieView ever exists. animateViewAndSetData must be
 * called after construction: it fills that chart with ranks and labels from the question's grades
 * and starts its animation. When AppState holds UI preferences they are applied over the defaults;
 * otherwise an error is logged, and tapping submit calls the listener if one is set.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollBarView;
import com.quadavan.activity.opinionpoll.Views.BKOpinionPollPieView;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollColors;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.TriviaTypes;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class BKTriviaGraphView extends RelativeLayout {
    /**
     * Source of every displayed value: total score, grade name, the rewardUser and roundedButton
     * flags, and the grades list used for chart values and labels.
     */
    private TriviaQuestion result;
    private final ScreenDimensions metrics;
    /**
     * Pixel height shared by the submit container and the button inside it.
     */
    private int buttonHeight;
    private SubmitListener listener;
    /**
     * Only one of barView and pieView is created in getGraphLayout, chosen by graphType; the other
     * stays null, and animateViewAndSetData uses only the one matching the same check.
     */
    private BKOpinionPollBarView barView;
    private BKOpinionPollPieView pieView;
    /**
     * Compared with TriviaTypes.DisplayType.bar_graph's value; any other number selects the pie
     * chart.
     */
    private int graphType;

    public BKTriviaGraphView(Context context, int graphType, TriviaQuestion result, SubmitListener listener, BKActivityLayout bkScreenLayout, int buttonHeight) {
        super(context);
        // These fields must be set before buildContentLayout runs below, because building reads
        // metrics, graphType, result and buttonHeight.
        metrics = new ScreenDimensions(context);
        this.graphType = graphType;
        this.result = result;
        this.listener = listener;
        this.buttonHeight = buttonHeight;
        // Everything is built eagerly in the constructor, so result must already be complete;
        // isRoundedButton, isRewardUser and getGradeName are all read during construction.
        addView(buildContentLayout());
    }

    /**
     * Adds the header, chart and submit button in that order, so the button always sits under the
     * chart.
     */
    private View buildContentLayout() {
        Context context = getContext();
        LinearLayout contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentLayout.addView(buildScoreHeader(context));
        // Both branches reach buildChartView, because buildChartLayout only delegates to it; the
        // sizing for each orientation is decided inside getGraphLayout.
        if (DeviceConfigUtil.getOrientation(context) == Configuration.ORIENTATION_LANDSCAPE) {
            contentLayout.addView(buildChartView());
        }
        else {
            contentLayout.addView(buildChartLayout());
        }
        contentLayout.setLayoutParams(layoutParams);
        contentLayout.addView(getSubmitButtonLayout());
        return contentLayout;
    }

    /**
     * The header shows two centered rows. The score row displays result.getTotalScore() and
     * the grade row displays result.getGradeName() in upper case, so both fields must be populated
     * for this screen.
     */
    private LinearLayout buildScoreHeader(Context context) {
        // 10dp is converted to pixels and used as the header's top and bottom padding.
        int padding = (int) DisplayUtils.dpToPx(10, context);
        // header
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerView.setBackgroundColor(Color.parseColor("#328FFF"));
        headerView.setPadding(0, padding, 0, padding);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // For reward users the header rows are also centered vertically; otherwise only each row's
        // horizontal centering applies.
        if (result.isRewardUser()) {
            headerView.setGravity(Gravity.CENTER_VERTICAL);
        }

        // The preference is applied after the default background colour is set, so anything it
        // sets wins over that default.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForLinearLayout(headerView, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
        }

        LinearLayout scoreRow = new LinearLayout(context);
        LinearLayout.LayoutParams scoreRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scoreRow.setGravity(Gravity.CENTER_HORIZONTAL);
        scoreRow.setLayoutParams(scoreRowParams);

        //scoretext
        TextView scoreLabel = new TextViewOpenSansRegular(getContext());
        // styleTextView returns the same instance it receives, so the reassignment keeps the font
        // subclass created above.
        scoreLabel = styleTextView(scoreLabel, TextView.VISIBLE, true, "Your Score : ", LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(scoreLabel, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
        }
        scoreRow.addView(scoreLabel);

        //scorevalue
        TextView scoreValue = new TextViewOpenSansSemiBold(getContext());
        scoreValue = styleTextView(scoreValue, TextView.VISIBLE, true, String.valueOf(result.getTotalScore()), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        // styleTextView sets the text white, so this red must come after it; the preference call
        // that follows can still change it.
        scoreValue.setTextColor(Color.parseColor("#E42E46"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(scoreValue, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");
        }
        scoreRow.addView(scoreValue);

        headerView.addView(scoreRow);

        LinearLayout gradeRow = new LinearLayout(context);
        LinearLayout.LayoutParams gradeRowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gradeRow.setGravity(Gravity.CENTER_HORIZONTAL);
        gradeRow.setLayoutParams(gradeRowParams);

        //gradetext

        TextView gradeLabel = new TextViewOpenSansRegular(getContext());
        gradeLabel = styleTextView(gradeLabel, TextView.VISIBLE, true, "Your Grade : ", LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(gradeLabel, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");
        }
        gradeRow.addView(gradeLabel);

        //gradevalue
        TextView gradeValue = new TextViewOpenSansSemiBold(getContext());
        // getGradeName() is dereferenced directly, so a null value throws here while the view is
        // being constructed.
        gradeValue = styleTextView(gradeValue, TextView.VISIBLE, true, result.getGradeName().toUpperCase(), LinearLayout.LayoutParams.WRAP_CONTENT, 5);
        gradeValue.setTextColor(Color.parseColor("#E42E46"));
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(gradeValue, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");
        }
        gradeRow.addView(gradeValue);

        headerView.addView(gradeRow);


        headerView.setLayoutParams(layoutParams);
        return headerView;
    }

    /**
     * Chart height depends on the question's rewardUser flag, choosing between
     * the full-screen and popup heights.
     */
    private int getGraphHeight(Context context) {
        return result.isRewardUser() ? BKActivityLayout.getFullScreenDimension(false,context) : BKActivityLayout.getPopupDimension(false,context);
    }

    /**
     * Delegates directly, so the portrait and landscape paths in buildContentLayout build the same
     * chart container.
     */
    private View buildChartLayout() {
        return buildChartView();
    }

    private View buildChartView() {
        Context context = getContext();
        LinearLayout chartView = new LinearLayout(context);
        chartView.setContentDescription("chartView");
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are 5dp at the sides and 10dp above and below, converted to pixels.
        int sidePadding = (int) DisplayUtils.dpToPx(5, context);
        int vPadding = (int) DisplayUtils.dpToPx(10, context);
        layoutParams.setMargins(sidePadding, vPadding, sidePadding, vPadding);
        // Weight 1 lets the chart take any spare height the vertical parent gives out, between the
        // header and the button.
        layoutParams.weight = 1;
        chartView.setLayoutParams(layoutParams);
        chartView.setOrientation(LinearLayout.HORIZONTAL);
        chartView.setGravity(Gravity.CENTER);

        View graphView = getGraphLayout();
        chartView.addView(graphView);
        return chartView;
    }


    private View getGraphLayout() {
        //setting the layout params
        RelativeLayout graphLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams chartParam = null;
        // In landscape the chart column is half of the value from BKActivityLayout.getFullScreenDimension(true, ...);
        // in portrait it spans the full width.
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            chartParam = new RelativeLayout.LayoutParams(BKActivityLayout.getFullScreenDimension(true,getContext())/2, RelativeLayout.LayoutParams.WRAP_CONTENT);
        } else {
            chartParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        }
        graphLayout.setLayoutParams(chartParam);

        RelativeLayout chartBox = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams chartBoxParams;
        if(DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the box width is the graph height divided by 1.3 and truncated, for
            // example 650 / 1.3 = 500 px. In portrait for a reward user it is half the full-screen
            // height, for example 1000 gives 500 px; both cases are centered. Any other case spans
            // the full width and has a fixed height from getGraphHeight, which is the popup height
            // when the user is not a reward user.
            chartBoxParams = new RelativeLayout.LayoutParams((int)(getGraphHeight(getContext())/1.3), RelativeLayout.LayoutParams.WRAP_CONTENT);
            chartBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if(DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT && result.isRewardUser()){
            chartBoxParams = new RelativeLayout.LayoutParams(getGraphHeight(getContext()) / 2, RelativeLayout.LayoutParams.WRAP_CONTENT);
            chartBoxParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else{
            chartBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getGraphHeight(getContext()));}
        chartBox.setLayoutParams(chartBoxParams);

        // Only the matching chart is created here, which is why animateViewAndSetData must branch
        // on the same graphType test.
        if (graphType == TriviaTypes.DisplayType.bar_graph.getValue()) {
            barView = new BKOpinionPollBarView(getContext(), BKActivityTypes.ACTIVITY_TRIVIA);
            barView.setLabelsVisibility(true);
            chartBox.addView(barView);
        } else {
            pieView = new BKOpinionPollPieView(getContext());
            pieView.setLabelsVisibility(true);
            chartBox.addView(pieView);
        }
        graphLayout.addView(chartBox);
        return graphLayout;
    }

    /**
     * Values come from getGraphValues and labels from getLabels, both in grade order. Colours
     * default to OpinionPollColors.colors and are replaced only when the preferences fill the list
     * with at least four entries.
     */
    public void animateViewAndSetData() {
        BKUtilLogger.showDebugLog("bk_test", " OP animateViewAndSetData");
        int[] values = getGraphValues();
        int[] graphColors = OpinionPollColors.colors;

        List<Integer> barColorList = new ArrayList<>();
        List<Integer> pieColorList = new ArrayList<>();
        if (graphType == TriviaTypes.DisplayType.bar_graph.getValue()) {
            String[] labels = getLabels(true);
            if (AppState.getInstance().uiPreferences != null) {
                AppState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH, barColorList, BKActivityTypes.ACTIVITY_TRIVIA);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph");
            }
            // With fewer than four custom colours, for example three, the defaults stay and an
            // error is logged; an empty list (no preferences) also keeps the defaults.
            if (barColorList.size() >= 4) {
                graphColors = ActivityKeys.toIntArray(barColorList);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph - should provide minimum four colors");
            }
            barView.setDataToBarView(values, labels, graphColors);
            // The bar animator gets one 1000 argument and the pie animator below gets two; both
            // are called only after the data is set, so the animation runs over the new values.
            barView.animator.animate(1000);
        } else {
            String[] labels = getLabels(false);
            if (AppState.getInstance().uiPreferences != null) {
                AppState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH, pieColorList, BKActivityTypes.ACTIVITY_TRIVIA);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph");
            }
            if (pieColorList.size() >= 4) {
                graphColors = ActivityKeys.toIntArray(pieColorList);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : pie graph - should provide minimum four colors");
            }
            // The pie also receives the upper-cased getGradeName() value, the same string shown as
            // the grade.
            pieView.setData(values, labels, graphColors, result.getGradeName().toUpperCase());
            pieView.animator.animate(1000, 1000);
        }
    }

    private int[] getGraphValues() {
        // Each rank goes into the slot with the same index as its label from getLabels, since both
        // loops walk the same list in the same order.
        ArrayList<TriviaAnswer> answers = result.getGrades().getGrades();
        int[] values = new int[answers.size()];
        for (int i = 0; i < answers.size(); i++)
            values[i] = answers.get(i).getRank();
        return values;
    }

    private String[] getLabels(boolean forBarGraph) {
        ArrayList<TriviaAnswer> answers = result.getGrades().getGrades();
        String[] labelsArray = new String[answers.size()];
        for (int i = 0; i < answers.size(); i++) {
            if (forBarGraph) {
                labelsArray[i] = answers.get(i).getText().toUpperCase();
            } else {
                // A pie label is empty when the rank is 0, so that slice shows no text; otherwise
                // it is the upper-cased text, a dash and the rank, for example Gold with rank 3
                // gives "GOLD - 3". Bar labels are the upper-cased text alone.
                labelsArray[i] = (answers.get(i).getRank() == 0) ? "" : answers.get(i).getText().toUpperCase() + " - " + answers.get(i).getRank();
            }
        }
        return labelsArray;
    }

    /**
     * Applies shared defaults and returns the same TextView. Side margins are a fixed 10 raw
     * pixels, the padding argument becomes the top and bottom margin, and the text size comes from
     * a new ScreenDimensions on each call. The text colour is set to white, so callers override
     * colour afterwards.
     */
    private TextView styleTextView(TextView tv, int visibility, boolean setSingleLine, String text, int height, int padding) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height);
        layoutParams.setMargins(10, padding, 10, padding);
        tv.setVisibility(visibility);
        tv.setGravity(Gravity.CENTER);
        tv.setTextSize(new ScreenDimensions(getContext()).getHeaderTextSize());
        tv.setText(text);
        tv.setSingleLine(setSingleLine);
        tv.setLayoutParams(layoutParams);
        tv.setTextColor(Color.WHITE);
        return tv;
    }

    private View getSubmitButtonLayout() {
        RelativeLayout submitButtonLayout = new RelativeLayout(getContext());
        submitButtonLayout.setContentDescription("bottomLayout");
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        int padding = metrics.getItemSpacing();
        // isRoundedButton decides both this padding (itemSpacing on every side, or none) and which
        // button class is created below.
        if (result.isRoundedButton()) {
            submitButtonLayout.setPadding(padding, padding, padding, padding);
        } else {
            submitButtonLayout.setPadding(0, 0, 0, 0);
        }
        submitButtonLayout.setLayoutParams(layoutParams);

        Context context = getContext();
        Button button = result.isRoundedButton() ? new RoundedButtonOpenSansSemiBold(context) : new ButtonOpenSansSemiBold(context);
        button.setMaxLines(1);
        button.setSingleLine();
        button.setGravity(Gravity.CENTER_VERTICAL);

        RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, buttonHeight);
        // The button has the same height as its container and is pinned to the container's bottom
        // edge.
        buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        button.setBackgroundColor(Color.parseColor("#328FFF"));
        button.setTextColor(Color.WHITE);
        button.setTypeface(null, Typeface.BOLD);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // This replaces the CENTER_VERTICAL gravity set earlier, so the text ends up centered on
        // both axes.
        button.setGravity(Gravity.CENTER);
        button.setLayoutParams(buttonLayoutParams);

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        }

        // The text is set after the preferences are applied, so "Submit" is the label in place
        // once this method returns.
        button.setText("Submit");

        button.setOnClickListener(submitClickListener);
        submitButtonLayout.addView(button);
        return submitButtonLayout;

    }

    /**
     * When no listener is set, a tap does nothing.
     */
    OnClickListener submitClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onSubmit();
            }
        }
    };

}
