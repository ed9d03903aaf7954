/*
 * Builds and runs a paged trivia quiz screen inside a BKTriviaActivityLayout, with one option view
 * per slide in a pager that cannot be swiped. The constructor makes the header, the score label
 * and the pager. buildView must run next: it creates activityLayout, which buildButton,
 * updateScore and showResults all read. A user moves from an optional description and its Continue
 * button to the questions. Next taps then finalize each answered slide, lock it after 800 ms and
 * advance. After the last slide, finishTrivia sends the submission, fetches grades when a network
 * is available and shows a leaderboard or a graph. All state is shared through triviaState, the
 * TriviaQuestion taken from the controller, which holds the pending and total score, the saved
 * index and the flags; currentPage is kept in step with the pager by onPageSelected.
 */
package com.quadavan.activity.trivia.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.SurveyActivityConfig;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.TriviaTypes;
import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaGrades;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestBuilder;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.apirequests.TriviaActivityParser;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.uicomponents.ViewPagerAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.NetworkUtils;
import com.quadavan.utils.PreferenceHelper;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Serves as the click listener for every button made by buildButton and as the pager's page-change
 * listener, so button taps are told apart by view id and page changes by position.
 */
public class TriviaView implements View.OnClickListener, ViewPager.OnPageChangeListener
{
    /**
     * The slide list held by triviaState; an index into it is the pager's current item, and the
     * same index addresses optionViews.
     */
    private final ArrayList<TriviaSlide> questions;
    private final TextView scoreView;
    private final ScreenDimensions styleSpec;
    private Button previousButton;
    private Button nextButton;
    private Button nextLayoutButton;
    private Button finalSubmitButton;
    private BKUIViewPager pager;
    private RelativeLayout rootLayout;
    private final TextView headerView;
    private LinearLayout submitLayout;
    private LinearLayout nextLayout;
    private BKActivityLayout activityLayout;
    private LinearLayout navLayout;
    /**
     * One entry per slide, in the same order as questions and the pager pages; its length decides
     * when Next turns into Submit and when finishTrivia runs.
     */
    private View[] optionViews;
    private RelativeLayout descriptionContainer;
    private LinearLayout continueLayout;
    private RelativeLayout pagerContainer;
    /**
     * The Next label as it stands after UI preferences, kept so goBack can put it back after
     * moveToNextPage has renamed the button to Submit.
     */
    private String nextText="Next";
    private TextView hintView;
    /**
     * Count of slides moved past; moveToNextPage and goBack change it by one, and onPageSelected
     * overwrites it with the page position.
     */
    private int currentPage=0;
    /**
     * Text color of the Previous button after its UI preferences are applied; it becomes the lit
     * color for both Previous and Next.
     */
    private int selectedColor=Color.BLACK;
    /**
     * Text color of the final submit button after its preferences are applied; highlightSubmit
     * restores it.
     */
    private int defaultColor=Color.BLACK;

    private final ActivityController activityController;
    private final TriviaQuestion triviaState;
    private final SurveyActivityConfig activityListener;
    /**
     * Handed on to the leaderboard or graph view built when results are shown.
     */
    private SubmitListener submitListener;

    /**
     * Builds only the standalone header, score label and pager; nothing is attached to a layout
     * until buildView runs. If the slide list is null, no pager or option views are created.
     */
    public TriviaView(Context context, ActivityController activityController, SurveyTypes.ViewOrientation orientationType, SurveyActivityConfig activityListener, SubmitListener submitListener) {
        this.activityController=activityController;
        this.triviaState=activityController.getTriviaQuestion();
        this.activityListener=activityListener;
        this.submitListener = submitListener;
        styleSpec = new ScreenDimensions(context);

        questions = triviaState.getSlides();

        // Runs before the option views are built, so the reset score and the compact flag are
        // already on triviaState when it is passed to them below.
        initOrientation(context);

        scoreView = new TextViewOpenSansSemiBold(context);
        scoreView.setId(R.id.TRIVIA_SCORE_VIEW);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Margins are converted from dp to pixels; on tablets the right margin grows to 80 dp so
        // the score sits further from the edge.
        int marginLeft = (int) DisplayUtils.dpToPx(10, context);
        int marginRight = (int) DisplayUtils.dpToPx(15, context);
        int marginTop = (int) DisplayUtils.dpToPx(20, context);
        int tabletMarginRight = (int) DisplayUtils.dpToPx(80, context);
        if (!triviaState.isTablet())
        {
            layoutParams.setMargins(marginLeft, marginTop, marginRight, marginTop);
        }
        else
        {
            layoutParams.setMargins(marginLeft, marginTop, tabletMarginRight, marginTop);
        }
        // Pins the score to the end edge of its parent, and the right gravity keeps the digits
        // flush against it.
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
        scoreView.setLayoutParams(layoutParams);
        scoreView.setGravity(Gravity.RIGHT);
        scoreView.setTextSize(styleSpec.getTitleTextSize());
        scoreView.setTextColor(Color.parseColor("#E42E46"));

        // Preferences are applied after the defaults above so they can override size and color;
        // without them the defaults stay and an error is logged.
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(scoreView, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SCORE_TV);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_SCORE_TV");
        }

        // Header
        headerView = new TextViewOpenSansSemiBold(context);

        // The header starts full width and centered; showTitleLayout later replaces these params
        // so it sits left of the score label.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!triviaState.isTablet())
        {
            layoutParams.setMargins(marginRight, marginTop, marginRight, marginTop);
        }
        else
        {
            layoutParams.setMargins(marginRight, marginTop, tabletMarginRight, marginTop);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerView.setLayoutParams(layoutParams);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(styleSpec.getTitleTextSize());
        headerView.setTextColor(Color.WHITE);
        headerView.setText(triviaState.getTriviaTitle());

        // Limits long titles to three lines.
        headerView.setMaxLines(3);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_TV");
        }

        // adding option views

        if (questions != null) {
            // One view is built per slide. A slide without a trivia type leaves a null entry, yet its
            // index still counts in optionViews.length.
            int length = questions.size();

            // Sized to the full slide count so array indexes match pager positions even where an
            // entry stays null.
            optionViews = new View[length];
            for (int i = 0; i < length; i++) {
                View optionView = buildOptionView(questions.get(i), context);
                if (optionView != null) {
                    optionViews[i] = optionView;
                }else {
                    BKUtilLogger.showErrorLog("bk_test", "Trivia view null");
                }
            }
            // The array goes to the adapter as is, null entries included.
            pager = buildPager(orientationType, optionViews, context);
        }
    }

    /**
     * Context must be an Activity, because the result is posted through runOnUiThread. With no
     * network, results are shown at once from whatever grades triviaState already holds.
     */
    private void submitResults(final Context context)
    {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                final int actId = BKActivityTypes.ACTIVITY_TRIVIA.getValue();
                ApiRequestBuilder apiRequestBuilder = new ApiRequestBuilder(context);
                // The session event id comes from preferences, with an empty string when none is
                // stored.
                NetworkClient.execute(apiRequestBuilder.buildGradesRequest(String.valueOf(actId), "", AppState.getInstance().appUid, PreferenceHelper.getInstance(context).getString("Session_Event_ID", "")), new ResponseCallback() {
                    @Override
                    public void onResponse(int responseCode, String responseMessage, int requestType, Object response, String url) {

                        // Request type 0 is the branch that parses grades; any other type skips
                        // parsing but still shows results.
                        if (requestType == 0) {

                            try {
                                // Expects a body shaped as {"data":{"grades":{...}}}; if a key is
                                // missing or parsing fails, the exception is swallowed and the
                                // earlier grades stay in place.
                                JSONObject jsonObject = new JSONObject(response.toString());
                                JSONObject data = jsonObject.getJSONObject("data");
                                JSONObject gradeJSON = data.getJSONObject("grades");

                                TriviaActivityParser activityParser = new TriviaActivityParser();
                                TriviaGrades grades = activityParser.parseGrades(gradeJSON);
                                triviaState.setGrades(grades);

                            } catch (Exception e) {
                            }

                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResults(context);
                                }
                            });
                        } else {
                            ((Activity) context).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showResults(context);
                                }
                            });
                        }

                    }
                });

            } catch (Exception exception) {
                // A failure while building or sending the request is only printed, and no results
                // screen follows.
                exception.printStackTrace();
            }
        }else {
            // Offline path; this runs on the caller's thread, which is the click or handler thread
            // that called finishTrivia.
            showResults(context);
        }
    }

    /**
     * Marks the trivia as answered, then adds one to the rank of each answer whose text matches
     * getGradeName ignoring case. After that it picks a tabular leaderboard or a graph, based on
     * the display mode stored in getDescription.
     */
    private void showResults(final Context context)
    {

        triviaState.setAnswered(true);
        for (final TriviaAnswer grade : triviaState.getGrades().getGrades())
        {
            if (grade.getText().toLowerCase().equalsIgnoreCase(triviaState.getGradeName().toLowerCase()))
            {
                grade.setRank(grade.getRank() + 1);
            }
        }

        // The description field here holds the result display mode name, not the text shown before
        // the questions.
        String resultDisplayMode = triviaState.getDescription();
        int navHeight;
        // The result view's bottom height is the layout's bottom fraction times a screen
        // dimension: full screen on tablets, popup size on phones. For example, 0.1 times 1200
        // gives 120 px.
        if (triviaState.isTablet()) {
            navHeight = (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getFullScreenDimension(false, context));
        } else {
            navHeight = (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getPopupDimension(false, context));
        }

        // Only tabular_form gives the leaderboard; any other value goes through
        // DisplayType.valueOf, which throws IllegalArgumentException for a name the enum lacks.
        if (resultDisplayMode.equalsIgnoreCase(TriviaTypes.DisplayType.tabular_form.name())) {
            BKTriviaLeaderboardView leaderboardView = buildLeaderboard(context, navHeight);
            activityLayout.setLeaderBoardView(leaderboardView, triviaState.isSkipVisible());
        } else {
            BKTriviaGraphView graphView = new BKTriviaGraphView(context, TriviaTypes.DisplayType.valueOf(resultDisplayMode).getValue(), triviaState, submitListener, activityLayout, navHeight);

            activityLayout.setLeaderBoardView(graphView, triviaState.isSkipVisible());
            // Animation starts only after the graph has been handed to the layout.
            graphView.animateViewAndSetData();

        }
    }

    /**
     * Resets the pending score to the default, which the first updateScore adds to the total.
     * Phones in landscape switch to the compact layout; on tablets or in portrait the flag is left
     * as it was.
     */
    private void initOrientation(Context context)
    {
        triviaState.setScore(triviaState.getDefaultScore());


        Configuration config = context.getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!triviaState.isTablet()) {
                triviaState.setCompactLayout(true);
            }
        }

    }

    /**
     * Must be called once after the constructor. It creates activityLayout before building the
     * center and bottom parts, since those read its bottom height and updateScore calls
     * setSlideLayout on it.
     */
    public RelativeLayout buildView(Context context)
    {
        rootLayout = new RelativeLayout(context);
        ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rootLayout.setLayoutParams(layoutParams);

        activityLayout = new BKTriviaActivityLayout(context, activityController.getActivityType(), activityListener, activityController);
        activityLayout.setTitleText(headerView, scoreView);

        // Starts the slide indicator at the first slide; updateScore later moves it to the pager's
        // current item.
        activityLayout.setSlideLayout(0);
        // May call showTitleLayout, which reaches updateScore and activityLayout, so
        // activityLayout has to be created above first.
        LinearLayout descriptionView = buildCenterLayout(context);
        activityLayout.setDescriptionView(descriptionView, false);
        activityLayout.setBottomView(buildBottomBar(context));
        activityLayout.setSkipVisibility(triviaState.isSkipVisible());


        rootLayout.addView(activityLayout);
        // Runs last because a resume touches the pager, the navigation layouts and the description
        // views built just above.
        setupInitialPage(context);
        return rootLayout;
    }

    /**
     * Pagers are hidden until the title layout is shown, by showTitleLayout or showQuestions. A
     * pager already attached elsewhere is detached first, because a view can have only one parent.
     */
    private RelativeLayout buildPagerContainer(Context context)
    {
        pagerContainer = new RelativeLayout(context);
        // Phones get a fixed pixel height from getPagerHeight, e.g. 1920 px portrait times 0.45
        // gives 864 px; tablets fill the parent.
        int height = getPagerHeight(false, context);
        RelativeLayout.LayoutParams layoutParams = null;
        if (!triviaState.isTablet())
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
        else
            layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        pagerContainer.setVisibility(View.GONE);
        if (pager.getParent() != null)
            ((ViewGroup) pager.getParent()).removeView(pager);
        pagerContainer.addView(pager);
        pagerContainer.setLayoutParams(layoutParams);


        return pagerContainer;
    }

    /**
     * Stacks up to three layouts in one RelativeLayout with no placement rules, so they overlap,
     * and visibility alone decides which one shows: Continue, single Submit, the single Next, or
     * the Previous/Next pair.
     */
    public RelativeLayout buildBottomBar(Context context)
    {
        RelativeLayout bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(layoutParams);
        bottomLayout.setId(R.id.TRIVIA_VIEW_ID_BOTTOM_BAR);
        layoutParams.addRule(RelativeLayout.BELOW, R.id.TRIVIA_VIEW_ID_CENTER);
        RelativeLayout buttonBar = new RelativeLayout(context);
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        buttonBar.setLayoutParams(layoutParams);
        // Rounded buttons get item spacing on every side; square ones get only a 2 px top gap.
        if (triviaState.isRounded())
        {
            int itemSpacing = styleSpec.getItemSpacing();
            buttonBar.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        }
        else
        {
            buttonBar.setPadding(0, 2, 0, 0);

        }
        buttonBar.setId(R.id.TRIVIA_BOTTOM_BAR);
        // With a description, only Continue shows at first; the other layouts stay GONE from their
        // builders until showQuestions reveals them.
        if (!triviaState.getDescriptionText().isEmpty())
        {
            buttonBar.addView(buildContinueLayout("Continue", context));
            // A single slide needs no navigation, only Submit.
            if (questions.size() == 1)
            {
                buttonBar.addView(buildSubmitLayout("Submit", context));

            }
            else
            {
                buttonBar.addView(buildNavLayout(context));
                buttonBar.addView(buildNextLayout("Next", context));
            }
        }
        else
        {
            // Without a description there is no Continue step, so the layouts are made visible
            // right away.
            if (questions.size() == 1)
            {
                buttonBar.addView(buildSubmitLayout("Submit", context));

                submitLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                buttonBar.addView(buildNavLayout(context));
                buttonBar.addView(buildNextLayout("Next", context));
                nextLayout.setVisibility(View.VISIBLE);
                navLayout.setVisibility(View.VISIBLE);
            }
        }
        bottomLayout.addView(buttonBar);
        return bottomLayout;

    }

    /**
     * Previous and Next share the row by weight, 1 each out of 2, with a spacer between them that
     * is 2 px wide or the item spacing when buttons are rounded.
     */
    private LinearLayout buildNavLayout(Context context)
    {
        navLayout = new LinearLayout(context);
        navLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        navLayout.setOrientation(LinearLayout.HORIZONTAL);
        navLayout.setWeightSum(2);
        navLayout.setGravity(Gravity.CENTER_VERTICAL);
        navLayout.setLayoutParams(layoutParams);

        // Built with isPrevious set, so it starts gray and unselected and fixes selectedColor.
        previousButton = buildButton(R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS, "Previous", 1, true, context);
        View spacer = new View(context);
        RelativeLayout.LayoutParams spacerParams = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (triviaState.isRounded())
            spacerParams.width = styleSpec.getItemSpacing();
        spacer.setLayoutParams(spacerParams);
        spacer.setBackgroundColor(Color.TRANSPARENT);

        nextButton = buildButton(R.id.TRIVIA_SUBMIT_BUTTON_NEXT, "Next", 1, false, context);
        // A slide whose getPosition is 1 keeps Next gray until it is answered; any other slide
        // lights Next at once.
        if (questions != null && questions.size() > 0)
        {
            if (questions.get(pager.getCurrentItem()).getPosition() == 1)
                unhighlightNext();
            else
                highlightNext();

        }
        navLayout.addView(previousButton);
        navLayout.addView(spacer);

        navLayout.addView(nextButton);
        return navLayout;
    }

    /**
     * Holds the lone Continue button shown under the description.
     */
    private LinearLayout buildContinueLayout(String label, Context context)
    {
        continueLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!triviaState.isTablet())
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        else
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        continueLayout.setLayoutParams(layoutParams);


        // Created with the survey continue id so buildButton applies the continue preferences; the
        // id is then replaced by the trivia one that onClick handles.
        Button continueButton = buildButton(R.id.SURVEY_BUTTON_CONTINUE, label, 0, false, context);
        continueButton.setId(R.id.TRIVIA_BUTTON_CONTINUE);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(continueButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_CONTINUE_BUTTON);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }
        continueLayout.addView(continueButton);

        return continueLayout;
    }

    /**
     * The single full-width Next shown on the first slide in place of the Previous/Next pair; its
     * tap goes to advanceQuestion, which swaps in the pair.
     */
    private LinearLayout buildNextLayout(String label, Context context)
    {
        nextLayout = new LinearLayout(context);
        nextLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        nextLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!triviaState.isTablet())
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        else
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        nextLayout.setLayoutParams(layoutParams);

        nextLayoutButton = buildButton(R.id.TRIVIA_BUTTON_NEXT_LAYOUT, label, 0, false, context);
        nextLayoutButton.setId(R.id.TRIVIA_BUTTON_NEXT_LAYOUT);

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(nextLayoutButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_NEXT_BUTTON);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // Uses the same position rule as the pair's Next button to start lit or gray.
        if (questions != null && questions.size() > 0)
        {
            if (questions.get(pager.getCurrentItem()).getPosition() == 1)
                unhighlightNextLayout();
            else
                highlightNextLayout();

        }
        nextLayout.addView(nextLayoutButton);

        return nextLayout;
    }

    /**
     * Used only when the quiz has one slide; tapping it goes straight to finishTrivia.
     */
    private LinearLayout buildSubmitLayout(String label, Context context)
    {
        submitLayout = new LinearLayout(context);
        submitLayout.setVisibility(View.GONE);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        submitLayout.setOrientation(LinearLayout.HORIZONTAL);
        submitLayout.setGravity(Gravity.CENTER_VERTICAL);
        submitLayout.setLayoutParams(layoutParams);

        finalSubmitButton = buildButton(R.id.SURVEY_BUTTON_SUBMIT_FINAL, label, 2, false, context);
        finalSubmitButton.setId(R.id.SURVEY_BUTTON_SUBMIT_FINAL);
        // Blue background and white text are defaults that preferences may override.
        finalSubmitButton.setBackgroundColor(Color.parseColor("#4A90E2"));
        finalSubmitButton.setTextColor(Color.WHITE);

        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(finalSubmitButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        }else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // Read after preferences so highlightSubmit restores the customised color instead of plain
        // white.
        ColorStateList colors = finalSubmitButton.getTextColors();
        if (colors != null)
            defaultColor = colors.getDefaultColor();
        // The position rule decides whether Submit starts lit or gray.
        if (questions.get(pager.getCurrentItem()).getPosition() == 1)
            unhighlightSubmit();
        else
            highlightSubmit();


        submitLayout.addView(finalSubmitButton);
        return submitLayout;
    }

    /**
     * Stacks the description, when there is one, above the pager container. With no description,
     * the pager is revealed immediately through showTitleLayout.
     */
    private LinearLayout buildCenterLayout(Context context)
    {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setId(R.id.SURVEY_VIEW_ID_CENTER);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(layoutParams);
        if (!triviaState.getDescriptionText().isEmpty())
        {
            centerLayout.addView(buildDescription(context));
            centerLayout.addView(buildPagerContainer(context));

        }
        else
        {
            centerLayout.addView(buildPagerContainer(context));
            showTitleLayout();
        }
        return centerLayout;
    }

    /**
     * On resume, the description gate is dismissed and the pager is placed one slide before the
     * saved index, then advanced through advanceQuestion. This makes currentPage and the
     * navigation bar end up as they would after a normal Next tap. A finished but not resumed
     * state goes straight to the results.
     */
    private void setupInitialPage(Context context)
    {
        if (triviaState.isResumed())
        {
            if (!triviaState.getDescriptionText().isEmpty())
            {
                showQuestions();
            }

            // Setting the saved index and then the one before it runs onPageSelected for each
            // change, which keeps currentPage in step.
            pager.setCurrentItem(triviaState.getCurrentIndex(), true);

            // Example: saved index 3 puts the pager at 2, then advanceQuestion moves it to 3 and
            // shows the Previous/Next pair. A saved index of 0 stays on the first page with the
            // single Next layout.
            if (triviaState.getCurrentIndex() > 0)
            {
                pager.setCurrentItem(triviaState.getCurrentIndex() - 1, true);
                advanceQuestion(context);
            }

        }
        else if (triviaState.isAnswered())
        {
            showResults(context);
        }

    }

    /**
     * Hides the slide indicator while the description is shown; showQuestions turns it back on.
     */
    private RelativeLayout buildDescription(Context context)
    {
        activityLayout.setSlideLayoutVisibility(false);
        descriptionContainer = new RelativeLayout(context);
        descriptionContainer.setGravity(Gravity.CENTER);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView descriptionText = new TextViewOpenSansRegular(context);
        int height;
        // Phones reuse the pager height so the description and the questions take the same space;
        // tablets use the density-based height.
        if (!triviaState.isTablet())
            height = getPagerHeight(false, context);
        else
            height = getDescriptionHeight(false, context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        if (triviaState.isTablet())
            layoutParams.addRule(RelativeLayout.START_OF);
        descriptionContainer.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        descriptionText.setTextColor(Color.parseColor("#717171"));
        descriptionText.setTextSize(styleSpec.getTitleTextSize());
        descriptionText.setGravity(Gravity.CENTER);
        // Horizontal padding is 40 raw pixels, not dp.
        descriptionText.setPadding(40, 0, 40, 0);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        descriptionText.setLayoutParams(textParams);
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(descriptionText, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_TRIVIA_DESC_TV);

        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");

        }

        // Copies the text's background color, as set by preferences, onto the whole container so
        // the area around the scrolling text matches; with no background the container keeps its
        // default.
        ColorDrawable backDrawable = (ColorDrawable) descriptionText.getBackground();

        if (backDrawable != null) {
            int color = backDrawable.getColor();
            descriptionContainer.setBackgroundColor(color);
        }
        descriptionText.setText(triviaState.getDescriptionText());

        scrollView.addView(descriptionText);
        descriptionContainer.addView(scrollView);
        return descriptionContainer;
    }

    /**
     * Width 0 with weight 1 lets the parent LinearLayout split the row. The height uses
     * activityLayout's bottom fraction, so this can only run after buildView has created
     * activityLayout. buttonType is not read here.
     */
    private Button buildButton(int id, String text, int buttonType, boolean isPrevious, Context context) {
        Button button;
        if (triviaState.isRounded())
            button = new RoundedButtonOpenSansSemiBold(context);
        else
            button = new ButtonOpenSansSemiBold(context);
        LinearLayout.LayoutParams layoutParams = null;
        if (triviaState != null && !triviaState.isTablet()) {
            layoutParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getPopupDimension(false, context)));
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * BKActivityLayout.getFullScreenDimension(false, context)));
        }

        // The id set here is the one onClick dispatches on, unless the caller replaces it
        // afterwards.
        button.setId(id);
        button.setTextSize(styleSpec.getBodyTextSize());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(Color.WHITE);
        layoutParams.weight = 1;
        button.setText(text);
        // Default blue background and white text, applied before preferences so preferences win.
        button.setBackgroundColor(Color.parseColor("#328FFF"));
        button.setTextColor(Color.parseColor("#FFFFFF"));

        try {
            // Preferences are chosen by role: the continue id, the Previous flag, or else the Next
            // style, which the submit button also receives.
            if (id == R.id.SURVEY_BUTTON_CONTINUE) {
                BKUtilLogger.showDebugLog("bk_test", " setButtonProperties text continue: " + text);
                if (AppState.getInstance().uiPreferences != null) {
                    AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_CONTINUE_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            } else {
                if (isPrevious) {
                    if (AppState.getInstance().uiPreferences != null) {
                        AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_PREVIOUS_BUTTON);
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");

                    }
                    ColorStateList colors = button.getTextColors();
                    // selectedColor is whatever text color preferences gave Previous; the button
                    // is then grayed, since there is nothing to go back to yet.
                    selectedColor = colors.getDefaultColor();
                    button.setSelected(false);
                    button.setTextColor(Color.GRAY);
                } else {
                    if (AppState.getInstance().uiPreferences != null) {
                        AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_TRIVIA_NEXT_BUTTON);
                        // Stores the customised label so goBack can restore it; without
                        // preferences, nextText keeps its initial "Next".
                        nextText = (String) button.getText();
                    } else {
                        BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");

                    }
                    // While the pair's Next button is still being built, the nextButton field is
                    // null, so this call does nothing; buildNavLayout sets its state afterwards.
                    unhighlightNext();
                }
            }
        } catch (Exception exception) {
            // A failure while styling is logged, and the button is still wired and returned.
            BKUtilLogger.showErrorLog("bk_test", "Exception", exception);
        }
        button.setOnClickListener(this);
        button.setLayoutParams(layoutParams);
        return button;
    }

    /**
     * Returns null for a slide without a trivia type; the constructor then logs it and leaves that
     * array slot empty.
     */
    private View buildOptionView(TriviaSlide slide, Context context)
    {
        if (slide.getTriviaType() == null)
        {
            return null;
        }
        return new BKTriviaOptionsResponseView(context, slide, optionCallback,
                triviaState, activityController);
    }

    /**
     * Runs when an option view reports a response. With one slide it returns at once, leaving
     * Submit as it was built. On a slide whose position is 1, both Next buttons light up once it
     * is answered, and only the pair's Next grays out when it is not. Other slides keep Next lit.
     */
    final OptionSelectedCallback optionCallback = new OptionSelectedCallback()
    {
        @Override
        public void onResponseReceived()
        {
            if (questions.size() == 1)
                return;
            if (questions.get(pager.getCurrentItem()).getPosition() == 1)
            {
                if (questions.get(pager.getCurrentItem()).isAnswered())
                {
                    if (questions.size() == 1)
                        highlightSubmit();
                    else
                    {
                        highlightNext();
                        highlightNextLayout();
                    }
                }
                else
                {
                    if (questions.size() == 1)
                        unhighlightSubmit();
                    else
                        unhighlightNext();
                }
            }
            else
            {
                if (questions.size() == 1)
                    highlightSubmit();
                else
                    highlightNext();
            }

        }
    };

    /**
     * Needs nextButton to exist, so it may only be called after buildNavLayout.
     */
    private void highlightNext()
    {
        nextButton.setSelected(true);
        nextButton.setTextColor(selectedColor);
    }

    /**
     * Tolerates a null button because buildButton calls it before the pair's Next is assigned.
     */
    private void unhighlightNext()
    {

        if (nextButton != null)
        {
            nextButton.setSelected(false);
            nextButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Needs the submit layout built, which only happens for a single slide.
     */
    private void highlightSubmit()
    {
        finalSubmitButton.setSelected(true);
        finalSubmitButton.setTextColor(defaultColor);
    }

    private void unhighlightSubmit()
    {
        finalSubmitButton.setSelected(false);
        finalSubmitButton.setTextColor(Color.LTGRAY);
    }

    private void highlightNextLayout()
    {
        nextLayoutButton.setSelected(true);
        nextLayoutButton.setTextColor(selectedColor);
    }

    private void unhighlightNextLayout()
    {
        if (nextButton != null)
        {
            nextLayoutButton.setSelected(false);
            nextLayoutButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * The first flag is true only for vertical orientation. Paging is disabled so only the buttons
     * move between slides, and an offscreen limit of 1 keeps the neighbouring pages alive.
     */
    private BKUIViewPager buildPager(SurveyTypes.ViewOrientation orientationType, View[] views, Context context)
    {
        switch (orientationType) {
            case O_HORIZONTAL:
                pager = new BKUIViewPager(context, false, true);
                break;
            case O_VERTICAL:
                pager = new BKUIViewPager(context, true, true);
                break;
        }
        ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(views);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        pager.setAdapter(pagerAdapter);
        pager.setOffscreenPageLimit(1);
        pager.setPagingEnabled(false);
        // Set before the listener is added, so the first page does not fire onPageSelected during
        // construction.
        pager.setCurrentItem(0);
        pager.setLayoutParams(layoutParams);
        pager.addOnPageChangeListener(this);
        return pager;
    }


    /**
     * Uses the root layout's window token, so it works only after buildView.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(final View view)
    {
        final Context context = view.getContext();
        final int id = view.getId();

        // Previous first undoes an unlocked choice on the current slide, then steps back.
        if (id == R.id.TRIVIA_SUBMIT_BUTTON_PREVIOUS) {
            hideKeyboard(view.getContext());
            clearSelections();
            goBack();
        } else if (id == R.id.TRIVIA_SUBMIT_BUTTON_NEXT) {
            hideKeyboard(context);
            if (questions != null && questions.size() > 0) {
                final TriviaSlide slide = questions.get(pager.getCurrentItem());
                // An answered, enabled and not yet skipped slide is finalized and locked before
                // moving on; any other slide advances at once.
                if (slide.isAnswered() && slide.isEnabled() && !slide.isSkipped()) {
                    finalizeCurrentOption();
                    Handler handler = new Handler();
                    // The delay keeps the finalized answer visible before the slide is locked and
                    // the page advances. The slide is captured here, so the lock applies to the
                    // slide that was current when Next was tapped; a second tap within the delay
                    // finds it locked by the first and does not advance again.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (slide.isSkipped())
                                return;
                            slide.setSkipped(true);
                            slide.setEnabled(false);
                            moveToNextPage(view.getContext());
                        }
                    }, 800);
                } else {
                    moveToNextPage(context);
                }
            } else {
                moveToNextPage(context);
            }

        } else if (id == R.id.TRIVIA_BUTTON_CONTINUE) {
            // Continue only appears when a description exists, which is the case where
            // showQuestions has views to hide.
            showQuestions();
        } else if (id == R.id.SURVEY_BUTTON_SUBMIT_FINAL) {
            finishTrivia(view.getContext());
        } else if (id == R.id.TRIVIA_BUTTON_NEXT_LAYOUT) {
            // The single Next layout, shown on the first slide, goes through advanceQuestion so
            // the pair replaces it.
            advanceQuestion(view.getContext());
        }
    }

    /**
     * Undoes the current slide's choice: it unselects every option and, if one was selected,
     * subtracts its points from the running total in totalScore. This only runs for a slide
     * that is still enabled and not skipped.
     */
    private void clearSelections() {
        if (questions != null && questions.size() > 0) {
            final TriviaSlide slide = questions.get(pager.getCurrentItem());
            if (slide.isAnswered() && slide.isEnabled() && !slide.isSkipped()) {
                ArrayList<TriviaOption> options = slide.getTriviaOptions();

                TriviaOption selectedOption = null;
                // Every option is unselected; if several were checked, the last one found is the
                // one whose points are taken back.
                for (int i = 0; i < options.size(); i++) {
                    if (options.get(i).isChecked())
                        selectedOption = options.get(i);
                    options.get(i).setSelected(false);
                }
                slide.setAnswered(false);
                if (selectedOption.isChecked()) {
                    selectedOption.setChecked(false);
                    triviaState.setTotalScore(triviaState.getTotalScore() - selectedOption.getPoints());
                }
                ((BKTriviaOptionsResponseView) optionViews[pager.getCurrentItem()]).refreshOptions();

            }
        }
    }

    /**
     * Steps back one slide only while currentPage is positive. When it returns to zero, the
     * single Next layout comes back in place of the Previous/Next pair.
     */
    private void goBack() {
        // Restores the label that moveToNextPage replaced with Submit on the last slide.
        nextButton.setText(nextText);
        if (currentPage > 0) {
            currentPage -= 1;
            if (currentPage == 0)
                nextLayout.setVisibility(View.VISIBLE);
            else {
                // Previous stays lit while there are still pages behind the current one.
                previousButton.setSelected(true);
                previousButton.setTextColor(selectedColor);
            }
            if (pager != null) {
                // The new index comes from the pager, not currentPage, and is saved on triviaState
                // for a later resume.
                int item = pager.getCurrentItem() - 1;
                triviaState.setCurrentIndex(item);
                pager.setCurrentItem(item);
            }
        }
    }

    /**
     * Applies the same finalize-then-lock-after-800 ms rule as the pair's Next button, but ends in
     * revealNextButton. It serves the single Next layout and the resume path.
     */
    private void advanceQuestion(final Context context) {
        if (questions != null && questions.size() > 0) {
            final TriviaSlide slide = questions.get(pager.getCurrentItem());
            if (slide.isAnswered() && slide.isEnabled() && !slide.isSkipped()) {
                finalizeCurrentOption();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (slide.isSkipped())
                            return;
                        slide.setSkipped(true);
                        slide.setEnabled(false);
                        revealNextButton(context);
                    }
                }, 800);
            } else {
                revealNextButton(context);
            }
        } else {
            revealNextButton(context);
        }


    }

    /**
     * Swaps the single Next for the Previous/Next pair before moving, so from the second slide on
     * both directions are offered.
     */
    private void revealNextButton(Context context) {
        nextLayout.setVisibility(View.GONE);
        navLayout.setVisibility(View.VISIBLE);
        moveToNextPage(context);
    }

    /**
     * currentPage is raised before the checks below. With 5 slides, the label becomes "Submit"
     * when the count reaches 4, and finishTrivia runs when it reaches 5. The pager then still
     * moves to index count, which has no page after the last slide.
     */
    private void moveToNextPage(Context context) {
        currentPage += 1;
        // Once moved forward there is a page behind, so Previous is lit.
        previousButton.setSelected(true);
        previousButton.setTextColor(selectedColor);
        if (pager != null) {
            if (currentPage == 1)
                navLayout.setVisibility(View.VISIBLE);
            // On the last slide the Next button is relabelled Submit and restyled with the submit
            // preferences.
            if (currentPage == optionViews.length - 1) {
                nextButton.setText("Submit");
                if (AppState.getInstance().uiPreferences != null) {
                    AppState.getInstance().uiPreferences.setPreferencesForButton(nextButton, BKActivityTypes.ACTIVITY_TRIVIA, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            }
            // Reaching the count means the last slide was passed, so the trivia is finished here.
            if (currentPage == optionViews.length)
                finishTrivia(context);
            int currentIndex = pager.getCurrentItem() + 1;
            triviaState.setCurrentIndex(currentIndex);
            pager.setCurrentItem(currentIndex);
        }
    }

    /**
     * Handles Continue. It needs the description views, which exist only when description text is
     * present.
     */
    private void showQuestions() {
        descriptionContainer.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        activityLayout.setSlideLayoutVisibility(true);
        showTitleLayout();
        if (questions.size() == 1)
            submitLayout.setVisibility(View.VISIBLE);
        else
            nextLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the header from full-width centered to left-aligned, just left of the score label, and
     * reveals the pager. Top and bottom margins are raw pixels: 20 on phones and 0 on tablets.
     */
    private void showTitleLayout() {
        int marginRight = (int) DisplayUtils.dpToPx(15, headerView.getContext());
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (!triviaState.isTablet()) {
            layoutParams.setMargins(marginRight, 20, 10, 20);
        } else {
            layoutParams.setMargins(marginRight, 0, 10, 0);
        }
        layoutParams.addRule(RelativeLayout.LEFT_OF, scoreView.getId());
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        headerView.setLayoutParams(layoutParams);
        headerView.setGravity(Gravity.LEFT);
        pagerContainer.setVisibility(View.VISIBLE);
        triviaState.setTitleShown(true);
        // On the first reveal, this folds in the default score from initOrientation; for example,
        // default 10 over a total of 0 shows the total as 10.
        updateScore();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * The page position doubles as the count of slides moved past, so currentPage always follows
     * the pager, including jumps made by setCurrentItem on resume.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        // Undoes any unlocked choice on the page just shown, so a slide reached through Previous
        // starts cleared.
        clearSelections();
        TriviaSlide slide = questions.get(position);

        // Same lighting rules as optionCallback, and here the single-slide Submit case is also
        // handled.
        if (slide.getPosition() == 1)
            if (slide.isAnswered()) {
                if (questions.size() == 1)
                    highlightSubmit();
                else
                    highlightNext();
            } else if (questions.size() == 1)
                unhighlightSubmit();
            else
                unhighlightNext();
        else if (questions.size() == 1)
            highlightSubmit();
        else
            highlightNext();

        updateScore();
        // Calls resetOptions on the new slide's view if that slide is already answered.
        finalizeCurrentOption();

    }

    /**
     * Adds the pending per-slide score to the running total held in totalScore, then zeroes
     * the pending score. Calling this twice in a row adds nothing the second time. The label shows
     * the total over the value from getMaxScore, and %S prints both in upper case.
     */
    private void updateScore() {
        triviaState.setTotalScore(triviaState.getTotalScore() + triviaState.getScore());
        triviaState.setScore(0);
        // Example: total 30, pending 10 and max 50 give "Score:40/50", and the pending score
        // becomes 0.
        scoreView.setText(String.format("Score:%1$S/%2$S", triviaState.getTotalScore(), triviaState.getMaxScore()));
        // Keeps the slide indicator on the pager's current item.
        activityLayout.setSlideLayout(pager.getCurrentItem());
    }

    private BKTriviaLeaderboardView buildLeaderboard(final Context context, int boardHeight) {
        return new BKTriviaLeaderboardView(context, triviaState, submitListener, boardHeight);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Folds the last pending score and finalizes the current slide before the submission is built
     * from activityController. After 800 ms it clears the title flag and requests grades, then
     * shows the results.
     */
    private void finishTrivia(final Context context) {
        updateScore();
        finalizeCurrentOption();
        submitToServer(context);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                triviaState.setTitleShown(false);
                finishAfterDelay(context);

            }
        }, 800);
    }

    /**
     * Only an answered slide is reset; the view at that index is expected to be a
     * BKTriviaOptionsResponseView.
     */
    private void finalizeCurrentOption() {
        if (questions.get(pager.getCurrentItem()).isAnswered())
            ((BKTriviaOptionsResponseView) optionViews[pager.getCurrentItem()]).resetOptions();
    }

    /**
     * Hides the hint, if one is set, then sends the submission JSON and records this activity with
     * the controller's id and type.
     */
    private void submitToServer(Context context) {

        if (hintView != null)
            hintView.setVisibility(View.INVISIBLE);
        TriviaActivityParser triviaActivityParser = new TriviaActivityParser();
        JSONObject submission = triviaActivityParser.toSubmissionJson(activityController);
        new ApiRequestSender(context).send(submission);
        new ActivityRecorder(context).recordActivity(activityController.getActivityId(), activityController.getActivityType(), false);
    }

    private void finishAfterDelay(Context context) {
        submitResults(context);
    }


    /**
     * Heights are fractions of the window: 80% of the width when isWidth is set, otherwise 45% of
     * the height in portrait and 40% in any other orientation. For example, 1080 px tall in
     * landscape gives 432 px. Without a WindowManager the metrics stay zero, so the result is 0.
     */
    private int getPagerHeight(boolean isWidth, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        int pagerHeight = 0;
        if (isWidth) {
            pagerHeight = (int) (screenWidth * 0.8);
        } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
            pagerHeight = (int) (screenHeight * 0.45);
        } else {
            BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
            pagerHeight = (int) (screenHeight * 0.4);
        }
        return pagerHeight;
    }

    /**
     * isWidth returns the full screen width; otherwise the density table in getHeightFor decides.
     * Every call here passes false.
     */
    private int getDescriptionHeight(boolean isWidth, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }
        int screenWidth = metrics.widthPixels;
        int pagerHeight = 0;
        if (isWidth) {
            pagerHeight = screenWidth;
        } else {
            return getHeightFor(context, metrics);
        }
        return pagerHeight;
    }

    /**
     * Density comes from resources and height from the window metrics. The fraction depends on
     * density group, orientation and whether skip is visible. For example, an xhigh portrait
     * screen 1920 px tall with skip visible gives 0.69, so 1324 px. Densities not listed fall to
     * the default of 68% or 78%.
     */
    private int getHeightFor(Context context, DisplayMetrics metrics) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int densityDpi = displayMetrics.densityDpi;
        int screenHeight = metrics.heightPixels;
        int pagerHeight;
        switch (densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
            case DisplayMetrics.DENSITY_MEDIUM:
                if (triviaState.isSkipVisible() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pagerHeight = (int) (screenHeight * 0.60);
                    break;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pagerHeight = (int) (screenHeight * 0.70);
                    break;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pagerHeight = (int) (screenHeight * 0.63);
                    break;
                }
                // any other orientation falls through to the next density group
            case DisplayMetrics.DENSITY_HIGH:
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH:
                if (triviaState.isSkipVisible() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pagerHeight = (int) (screenHeight * 0.69);
                    break;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    pagerHeight = (int) (screenHeight * 0.78);
                    break;
                } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pagerHeight = (int) (screenHeight * 0.73);
                    break;
                }
                // any other orientation falls through to the default
            default:
                if (triviaState.isSkipVisible() && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                    pagerHeight = (int) (screenHeight * 0.68);
                else
                    pagerHeight = (int) (screenHeight * 0.78);
        }
        return pagerHeight;
    }
}
