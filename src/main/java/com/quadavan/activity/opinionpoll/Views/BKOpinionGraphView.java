/*
 * Builds the results chart of an opinion poll: a bar or pie chart plus a legend grid. In portrait
 * the legend sits below the chart, and in landscape the two sit side by side. The constructor
 * builds the whole view tree once and uses graphType to decide which chart view to create, so only
 * one of barView and pieView is ever set. animateAndSetData must then be called to read counts and
 * texts from the poll's options, put them into that chart and into the legend adapter, and start
 * the chart animation. Chart colors come from UI preferences when at least four are supplied, and
 * from OpinionPollColors.colors otherwise.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.opinionpoll.PollGraphTypes;
import com.quadavan.activity.opinionpoll.PollOptionListener;
import com.quadavan.activity.opinionpoll.PollSummaryAdapter;
import com.quadavan.activity.opinionpoll.charting.ChartMath;
import com.quadavan.activity.opinionpoll.pojos.OpinionOption;
import com.quadavan.activity.opinionpoll.pojos.OpinionPoll;
import com.quadavan.activity.opinionpoll.pojos.OpinionPollColors;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.utils.ActivityKeys;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

import java.util.ArrayList;
import java.util.List;

public class BKOpinionGraphView  extends RelativeLayout implements PollGraphTypes {

    /**
     * Receives the clicks that clickListener forwards.
     */
    private final PollOptionListener presenter;
    private final int graphType;
    private final OpinionPoll poll;
    /**
     * Created in getLegendsGridLayout during construction; animateAndSetData sets its adapter, so
     * it relies on the constructor having run.
     */
    GridView legendGrid;
    /**
     * Created only when graphType is the bar type; otherwise it stays null and animateAndSetData
     * takes the pie branch instead.
     */
    private BKOpinionPollBarView barView;
    /**
     * Created only for non-bar graph types; the same graphType test in animateAndSetData keeps the
     * bar and pie paths apart.
     */
    private BKOpinionPollPieView pieView;
    /**
     * Passes the clicked view straight to the presenter's onRowClicked.
     */
    final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            presenter.onRowClicked(v);
        }
    };

    public BKOpinionGraphView(final Context context, final int graphType, final OpinionPoll poll, final PollOptionListener presenter) {
        super(context);
        this.graphType = graphType;
        this.poll = poll;
        this.presenter = presenter;
        // The fields are assigned first because the layout builders read graphType and poll.
        addView(createRootLayout());
    }

    private View createRootLayout() {
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        // The height is the popup height on phones and the full-screen height on tablets, as
        // chosen in getLayoutHeight.
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, getLayoutHeight(getContext()));
        // Orientation picks the arrangement here; the child builders read it again to size the
        // graph and legend.
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE)
            rootLayout.addView(createSideBySideChartLayout());
        else
            rootLayout.addView(createChartLayout());
        rootLayout.setLayoutParams(layoutParams);
        return rootLayout;
    }

    /**
     * In this class the dimension helpers get true where a width is needed and false where a
     * height is needed, so this returns the window height for the current device type.
     */
    private int getLayoutHeight(Context context) {
        return !poll.isTablet() ? BKActivityLayout.getPopupDimension(false, context)
                : BKActivityLayout.getFullScreenDimension(false, context);
    }

    /**
     * Portrait arrangement inside a RelativeLayout: the legend is pinned to the parent bottom, and
     * the graph's ABOVE rule keeps the chart over it.
     */
    private View createChartLayout() {
        RelativeLayout chartLayout = new RelativeLayout(getContext());
        chartLayout.setContentDescription("chartView");
        RelativeLayout.LayoutParams chartParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        chartLayout.setLayoutParams(chartParams);
        chartLayout.addView(getLegendsGridLayout());
        chartLayout.addView(getGraphLayout());
        return chartLayout;
    }

    /**
     * Landscape arrangement: a horizontal LinearLayout places the graph and then the legend from
     * left to right in add order. Each gets half the full-screen width, and RelativeLayout rules
     * such as ABOVE have no effect under this parent.
     */
    private View createSideBySideChartLayout() {
        LinearLayout chartLayout = new LinearLayout(getContext());
        chartLayout.setContentDescription("chartView");
        LinearLayout.LayoutParams chartParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        chartLayout.setLayoutParams(chartParams);
        chartLayout.setOrientation(LinearLayout.HORIZONTAL);
        chartLayout.addView(getGraphLayout());
        chartLayout.addView(getLegendsGridLayout());
        return chartLayout;
    }

    private View getGraphLayout() {
        RelativeLayout graphLayout = new RelativeLayout(getContext());
        LayoutParams layoutParams;
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            // Half the full-screen width, so the graph and the legend share one row.
            layoutParams = new LayoutParams(BKActivityLayout.getFullScreenDimension(true, getContext()) / 2, LayoutParams.WRAP_CONTENT);
        } else {
            layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        // Takes effect only in the portrait RelativeLayout, where the legend container carries the
        // OPINION_LEGEND_VIEW id.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.OPINION_LEGEND_VIEW);
        graphLayout.setLayoutParams(layoutParams);

        RelativeLayout pieOrBarGraphView = new RelativeLayout(getContext());
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape chart width comes from the window height, for example (int) (1300 / 1.3) =
            // 1000 px, centred in its half.
            LayoutParams pieOrBarGraphLayoutParams = new LayoutParams((int) (getLayoutHeight(getContext()) / 1.3), LayoutParams.WRAP_CONTENT);
            pieOrBarGraphLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            pieOrBarGraphView.setLayoutParams(pieOrBarGraphLayoutParams);
        } else if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT && poll.isTablet()) {
            // Portrait tablets get a chart a third of the window height wide, for example 1800 / 3
            // = 600 px, centred horizontally.
            LayoutParams pieOrBarGraphLayoutParams = new LayoutParams(getLayoutHeight(getContext()) / 3, LayoutParams.WRAP_CONTENT);
            pieOrBarGraphLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            pieOrBarGraphView.setLayoutParams(pieOrBarGraphLayoutParams);
        } else {
            LayoutParams pieOrBarGraphLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            pieOrBarGraphView.setLayoutParams(pieOrBarGraphLayoutParams);
        }
        // The bar chart draws its own letter labels. The pie chart draws none, and its texts with
        // percentages appear only in the legend.
        if (graphType == GraphType.OPINION_GRAPH_BAR.getValue()) {
            barView = new BKOpinionPollBarView(getContext(), BKActivityTypes.ACTIVITY_OPINION_POLL);
            barView.setLabelsVisibility(true);
            pieOrBarGraphView.addView(barView);
        } else {
            pieView = new BKOpinionPollPieView(getContext());
            pieView.setLabelsVisibility(false);
            pieOrBarGraphView.addView(pieView);
        }
        graphLayout.addView(pieOrBarGraphView);

        return graphLayout;
    }

    /**
     * The legend container takes the OPINION_LEGEND_VIEW id that the graph's ABOVE rule points to.
     * The grid shows one column in landscape and two in portrait.
     */
    private View getLegendsGridLayout() {
        RelativeLayout legendsGridLayout = new RelativeLayout(getContext());
        legendGrid = new GridView(getContext());
        final LayoutParams frameLayoutParams;
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            frameLayoutParams = new LayoutParams(BKActivityLayout.getFullScreenDimension(true, getContext()) / 2, LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        } else {
            frameLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        legendsGridLayout.setId(R.id.OPINION_LEGEND_VIEW);
        // Raw pixel margins, not scaled by screen density.
        frameLayoutParams.setMargins(20, 0, 20, 0);
        legendsGridLayout.setGravity(Gravity.CENTER);
        frameLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        legendsGridLayout.setLayoutParams(frameLayoutParams);
        if (DeviceConfigUtil.getOrientation(getContext()) == Configuration.ORIENTATION_LANDSCAPE) {
            legendGrid.setNumColumns(1);
        } else {
            legendGrid.setNumColumns(2);
        }

        legendGrid.setHorizontalSpacing(0);
        legendGrid.setLayoutParams(layoutParams);
        legendGrid.setScrollbarFadingEnabled(false);
        legendGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        legendGrid.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Disabled so the legend is display only.
        legendGrid.setEnabled(false);
        legendsGridLayout.addView(legendGrid);

        return legendsGridLayout;
    }

    /**
     * Counts, labels and colors are all indexed in the order of poll.getOptions(), so position i
     * in each array refers to the same option and the same legend row.
     */
    public void animateAndSetData(final int selectedIndex) {
        BKUtilLogger.showDebugLog("bk_test", " OP animateViewAndSetData");
        final int[] optionCounts = getOptionCounts(selectedIndex);
        final String[] labels = getGraphLabels();
        // Short letter labels ("A", "B" ...) for the bar view
        final String[] trimmedLabels = getTrimmedLabels(labels.length);
        // The default palette, replaced only when the preferences supply at least four colors.
        int[] chartColors = OpinionPollColors.colors;
        List<Integer> colors = new ArrayList<>();
        List<Integer> colorsForPieGraph=new ArrayList<>();
        // Each chart type fills its own list through the preferences call, and the size of that
        // list is checked afterwards.
        if (graphType == GraphType.OPINION_GRAPH_BAR.getValue()) {
            if(AppState.getInstance().uiPreferences!=null)
            {
                AppState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_BAR_GRAPH,colors,BKActivityTypes.ACTIVITY_OPINION_POLL);
            } else {
                BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : bar graph");
            }
            // With fewer than four entries, including the case where uiPreferences is null and the
            // list stays empty, the default palette is kept.
            if(colors.size()>=4){
                chartColors = ActivityKeys.toIntArray(colors);
            }
            else
            {
                BKUtilLogger.showErrorLog("bk_test","can't apply UI customization : bar graph - should provide minimum four colors");
            }
            // The legend gets the full texts with percentages, while the bar chart gets only
            // letters, so letter i on a bar matches legend row i.
            final String[] barLabels = formatLabelsWithPercent(labels, optionCounts);
            barView.setDataToBarView(optionCounts, trimmedLabels, chartColors);
            legendGrid.setAdapter(new PollSummaryAdapter(getContext(), chartColors,
                    barLabels));
            barView.animator.animate(1000);
        } else {
            if(AppState.getInstance().uiPreferences!=null)
            {
                AppState.getInstance().uiPreferences.setPreferencesForGraphColor(BKUIPrefComponents.BKGraphType.BKACTIVITY_PIE_GRAPH,colorsForPieGraph,BKActivityTypes.ACTIVITY_OPINION_POLL);
            } else {
                BKUtilLogger.showErrorLog("bk_test","can't apply UI customization : pie graph");
            }
            // Same four-color minimum as the bar path, applied to the pie list.
            if(colorsForPieGraph.size()>=4) {
                chartColors = ActivityKeys.toIntArray(colorsForPieGraph);
            }
            else
            {
                BKUtilLogger.showErrorLog("bk_test","can't apply UI customization : pie graph - should provide minimum four colors");
            }

            String[] finalLabels = formatLabelsWithPercent(labels, optionCounts);
            pieView.setData(optionCounts, finalLabels, chartColors, null);
            legendGrid.setAdapter(new PollSummaryAdapter(getContext(), chartColors,
                    finalLabels));
            pieView.animator.animate(1000,1000);

        }
    }



    /**
     * Copies each option's stored count into an array in option order.
     */
    private int[] getOptionCounts(final int selectedIndex) {
        final ArrayList<OpinionOption> options = poll.getOptions();
        final int[] optionCounts = new int[options.size()];

        for (int i = 0; i < options.size(); i++) {
            if (i == selectedIndex)
                optionCounts[i] = options.get(i).getCount();
            else
                optionCounts[i] = options.get(i).getCount();

        }
        return optionCounts;
    }

    /**
     * Option texts in option order, matching the count array position for position.
     */
    private String[] getGraphLabels() {
        final ArrayList<OpinionOption> options = poll.getOptions();
        String[] labels = new String[options.size()];
        for (int i = 0; i < options.size(); i++) {
            labels[i] = options.get(i).getText();
        }
        return labels;
    }

    /**
     * Null or empty counts give a single empty label. Otherwise each label gets " (p%)" appended,
     * where p is ChartMath.getPercentage of that count against ChartMath.sum of all counts. The
     * loop runs over counts, so labels must be at least as long, which holds because both come
     * from the same options list.
     */
    private String[] formatLabelsWithPercent(final String[] labels, final int[] counts) {
        if (counts == null || counts.length == 0)
        {
            return new String[]{""};
        }
        final int total = ChartMath.sum(counts);
        final String[] percentLabels = new String[labels.length];
        for (int i = 0; i < counts.length; i++) {
            percentLabels[i] = labels[i] + " (" + ChartMath.getPercentage(counts[i], total) + "%)";
        }
        return percentLabels;
    }

    /**
     * Letters for the bar chart labels; there are only four.
     */
    private String defaultLabels[] = {"A", "B", "C", "D"};

    /**
     * Returns the first length letters, for example 3 gives {"A","B","C"}. A length above four
     * makes System.arraycopy throw, so the bar path supports at most four options.
     */
    private String[] getTrimmedLabels(final int length) {
        final String[] strings = new String[length];
        System.arraycopy(defaultLabels, 0, strings, 0, length);
        return strings;
    }

}
