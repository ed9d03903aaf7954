/*
 * Builds and runs a paged survey screen. The constructor turns each question into a response view
 * chosen by its type and loads the views into a pager that cannot be swiped. buildLayout then puts
 * the header, the optional description, the question pager and a bottom button bar into an
 * activity layout, and restores a resumed position. Pages change only through button clicks
 * handled in onClick, and each move stores the page index in the survey data. The answer callback
 * and onPageSelected dim or light the forward buttons, and finishing shows a thank-you view, sends
 * the response and animates the screen away before the listener is told the activity ended.
 */
package com.quadavan.activity.survey.views;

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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.activitymanager.ActivityRecorder;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.apirequests.ApiRequestSender;
import com.quadavan.apirequests.SurveyRequest;
import com.quadavan.baseclass.BKActivityLayout;
import com.quadavan.baseclass.RoundedRelativeLayout;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.uicomponents.BKUIViewPager;
import com.quadavan.uicomponents.ViewPagerAdapter;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.DeviceConfigUtil;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Acts as the one click listener for every button it builds and as the page-change listener of its
 * own pager. All navigation state sits in the fields below and is changed only from these
 * callbacks and from restorePosition.
 */
public class SurveyPageView implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private final ScreenDimensions surveyMetrics;
    /**
     * The question list taken from the survey data. Index i here matches page i of the pager and
     * slot i of responseViews, which is why every lookup indexes it with
     * viewPager.getCurrentItem().
     */
    private final ArrayList<com.quadavan.activity.survey.pojos.SurveyQuestion> questions;
    private final String surveyTitle;
    /**
     * Passed to every response view. The views call it when an answer changes so the forward
     * buttons can be checked again.
     */
    final OptionSelectedCallback optionCallback;
    private BKUIViewPager viewPager;
    /**
     * Holds one view per question, in question order. A question with a null or unmatched type
     * leaves a null slot but still counts toward the length. goToNextPage compares currentPage
     * with this length to decide when Next turns into Submit and when the survey finishes.
     */
    private View[] responseViews;
    private com.quadavan.baseclass.BKActivityLayout activityLayout;
    /**
     * Text color of a lit Previous or Next button. createButton copies it from the Previous button
     * after UI preferences are applied. It stays black when no Previous button is built, as with a
     * single question.
     */
    private int selectedTextColor = Color.BLACK;
    /**
     * Color the Submit button's text goes back to when lit. createSubmitLayout reads it from the
     * button after preferences are applied.
     */
    private int submitTextColor = Color.BLACK;
    private final TextView headerView;

    private final SurveyActivityConfig surveyListener;
    private RelativeLayout descriptionLayout;
    private LinearLayout continueLayout;
    private LinearLayout nextLayout, submitLayout;
    private LinearLayout previousLayout;
    private RelativeLayout questionLayout;
    private Button nextButton, previousButton, submitButton, nextLayoutButton;
    private RelativeLayout rootLayout;
    /**
     * Label that goToPreviousPage puts back on nextButton after goToNextPage has renamed it
     * Submit. When preferences exist, createButton overwrites it with the styled text of each
     * button built in its next-style branch.
     */
    private String nextLabel = "Next";

    private final ActivityController activityController;
    private final Survey surveyData;

    /**
     * Counts forward steps. goToNextPage and goToPreviousPage change it by one, and onPageSelected
     * sets it to the selected page, so it normally matches the pager index.
     */
    private int currentPage = 0;

    /**
     * Last step of the exit animation. When the long slide off screen ends, the survey is closed
     * through the listener.
     */
    final Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            surveyListener.onActivityFinished();
        }
    };

    /**
     * Links the two exit animations: when the short nudge ends, the long slide off screen starts.
     */
    final Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            // do nothing
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            slideInView(rootLayout);
        }
    };

    public SurveyPageView(Context context, ActivityController activityController, SurveyTypes.ViewOrientation orientation, SurveyActivityConfig surveyListener) {
        // The callback reads questions and viewPager when it runs, not when it is created. That is
        // why it can be set up before those fields are assigned, but it must not fire before the
        // pager exists.
        optionCallback = new OptionSelectedCallback() {
            @Override
            public void onResponseReceived() {
                // An empty survey has no page to check.
                if (questions.size() == 0) {
                    return;
                }
                // Looks at the visible page rather than the question whose view fired. This relies
                // on answer changes coming only from the visible view.
                com.quadavan.activity.survey.pojos.SurveyQuestion question = questions.get(viewPager.getCurrentItem());
                // Only questions whose getPosition() returns 1 make the forward button depend on
                // isAnswered(). For every other question the button is lit in the else branch.
                if (question.getPosition() == 1) {
                    SurveyTypes.QuestionType type = question.getType();
                    if (type != null) {
                        switch (type) {
                            case Q_RATING_MULTIPLE:
                            case Q_MULTIPLE_EMOJI:
                            case Q_MULTIPLE_SLIDER:
                                // A multi-part rating counts as answered only when every option is
                                // checked. For example, three options with two checked sets
                                // answered to false, and the buttons below are dimmed. This loop
                                // can only clear the flag, never set it.
                                ArrayList<SurveyOption> options = question.getOptions();
                                for (int j = 0; j < options.size(); j++) {
                                    if (!options.get(j).checked) {
                                        question.setAnswered(false);
                                        break;
                                    }
                                }
                                break;
                            default:
                                // do nothing;
                                break;
                        }
                    }
                    if (question.isAnswered()) {
                        // A single question uses the Submit button. Several questions update both
                        // the paired Next and the full-width Next, because either one may be
                        // showing.
                        if (questions.size() == 1) {
                            highlightSubmitButton();
                        } else {
                            highlightNextButton();
                            highlightNextLayoutButton();
                        }
                    } else {
                        if (questions.size() == 1) {
                            unhighlightSubmitButton();
                        } else {
                            unhighlightNextButton();
                            unhighlightNextLayoutButton();
                        }
                    }
                } else {
                    // An ungated question lights the forward button at once. Unlike
                    // onPageSelected, this branch leaves the full-width Next button as it is.
                    if (questions.size() == 1) {
                        highlightSubmitButton();
                    } else {
                        highlightNextButton();
                    }
                }
            }
        };

        this.activityController = activityController;
        surveyData = activityController.getSurvey();
        this.surveyListener = surveyListener;
        surveyMetrics = new ScreenDimensions(context);
        // get question data
        questions = surveyData.questions;
        surveyTitle = surveyData.getTitle();
        headerView = new TextViewOpenSansSemiBold(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Phones get fixed pixel margins around the title; tablets keep zero margins.
        if (!surveyData.isTablet()) {
            layoutParams.setMargins(30, 20, 30, 10);
        }

        headerView.setPadding(0, 0, 0, 0);
        headerView.setLayoutParams(layoutParams);
        headerView.setGravity(Gravity.CENTER);
        headerView.setTextSize(surveyMetrics.getBodyTextSize());
        headerView.setTextColor(Color.parseColor("#373737"));

        // Views for all questions are built up front, so the adapter gets the whole set at once. A
        // null view is only logged and leaves an empty slot.
        if (questions != null) {
            final int pages = questions.size();
            responseViews = new View[pages];
            for (int i = 0; i < pages; i++) {
                View view = createResponseView(questions.get(i), context);
                if (view != null) {
                    responseViews[i] = view;
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "Survey view null");
                }
            }
            // The pager keeps the array as built, including any null slots.
            viewPager = createViewPager(orientation, responseViews, context);
        }
        // Runs last so it sees the survey data after construction.
        applyOrientationSettings(context);
    }

    /**
     * Locks orientation in the survey data when a phone is in landscape while the page is built.
     * In every other case the stored flag stays as it was.
     */
    @SuppressWarnings("deprecation")
    private void applyOrientationSettings(Context context) {
        surveyData.setOrientationLocked(surveyData.isOrientationLocked());

        Configuration config = context.getResources().getConfiguration();
        int currentOrientation = config.orientation;

        if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE && !surveyData.isTablet()) {
            surveyData.setOrientationLocked(true);
        }
    }

    /**
     * Builds the whole screen tree, and the order of steps matters. activityLayout must exist
     * before createCenterLayout and createButton, which read it. The bottom bar must exist before
     * restorePosition, which switches its layouts. Returns rootLayout, which the exit animations
     * also move.
     */
    public RelativeLayout buildLayout(Context context) {
        isLargeScreen(context);

        rootLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);

        rootLayout.setLayoutParams(layoutParameters);

        // The surrounding activity layout receives the header, the center, the bottom bar and the
        // logo below.
        activityLayout = new BKSurveyActivityLayout(context, activityController.getActivityType(), surveyListener, activityController);

        //UI
        if (AppState.getInstance().uiPreferences != null) {
            // apply header ui Prefs
            AppState.getInstance().uiPreferences.setPreferencesForTextView(headerView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_HEADER_TV);

            // apply logo ui Prefs
            ImageView logoBoardSurveyView = createLogoView(context);
            // Overrides the params set in createLogoView with the same match-parent size.
            logoBoardSurveyView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            int orientation = DeviceConfigUtil.getOrientation(context);
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                AppState.getInstance().uiPreferences.setPreferencesForImageView(logoBoardSurveyView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_PORTRAIT_LOGO);
            } else {
                AppState.getInstance().uiPreferences.setPreferencesForImageView(logoBoardSurveyView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityImageViewType.BKACTIVITY_LANDSCAPE_LOGO);
            }

            // A logo counts as present only if preferences gave it an image or a background. It is
            // added only while visible, so preferences can hide it.
            boolean isLogoVisible = (logoBoardSurveyView.getDrawable() != null || logoBoardSurveyView.getBackground() != null);
            activityLayout.setLogoVisibility(isLogoVisible);
            if (logoBoardSurveyView.getVisibility() == View.VISIBLE) {
                activityLayout.addLogoView(logoBoardSurveyView);
            }

        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // The size is applied again here, after preferences, so the header text keeps the body
        // text size.
        headerView.setTextSize(surveyMetrics.getBodyTextSize());
        headerView.setText(surveyTitle);
        activityLayout.setHeaderText(headerView);
        activityLayout.setDescriptionView(createCenterLayout(context), false);
        activityLayout.setBottomView(createBottomBar(context));
        activityLayout.setSkipVisibility(surveyData.isSkipVisible());
        rootLayout.addView(activityLayout);
        // Runs last because it may step through pages with the buttons and layouts built above.
        restorePosition(context);

        return rootLayout;
    }

    /**
     * Compares the size bits of screenLayout with LARGE. Large and xlarge screens give true; small
     * and normal screens give false.
     */
    boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Wraps the pager in a container that starts hidden. Phones get a height from
     * getQuestionLayoutHeight; tablets fill the parent.
     */
    private RelativeLayout createQuestionLayout(Context context) {
        questionLayout = new RelativeLayout(context);
        int height = getQuestionLayoutHeight(false, context);
        RelativeLayout.LayoutParams layoutParameters;
        if (surveyData.isTablet()) {
            layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        } else {
            layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        }
        questionLayout.setVisibility(View.GONE);
        // A view can have only one parent, so the pager is taken out of any earlier container
        // before it is added here. This allows the layout to be rebuilt.
        if (viewPager.getParent() != null) {
            ((ViewGroup) viewPager.getParent()).removeView(viewPager);
        }
        questionLayout.addView(viewPager);
        questionLayout.setLayoutParams(layoutParameters);

        return questionLayout;
    }

    /**
     * Creates a plain match-parent image view with a fixed id. Its content comes from preferences
     * in buildLayout.
     */
    private ImageView createLogoView(Context context) {
        ImageView logoView = new ImageView(context);
        logoView.setId(R.id.SURVEY_VIEW_ID_LOGO);
        logoView.setVisibility(View.VISIBLE);
        logoView.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT));

        return logoView;
    }

    /**
     * Builds the bar below the center area, which holds whichever navigation layouts this survey
     * needs.
     */
    @SuppressWarnings("deprecation")
    public RelativeLayout createBottomBar(Context context) {
        RelativeLayout bottomLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams relativeLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        bottomLayout.setLayoutParams(relativeLayoutParam);
        bottomLayout.setId(R.id.SURVEY_VIEW_ID_BOTTOM_BAR);
        // The rule is added after setLayoutParams, but on the same params object, so it still
        // applies when the bar is laid out.
        relativeLayoutParam.addRule(RelativeLayout.BELOW, R.id.SURVEY_VIEW_ID_CENTER);

        RelativeLayout buttonBar = new RelativeLayout(context);
        buttonBar.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Rounded style pads the bar by the item spacing on all sides; flat style uses no padding.
        if (surveyData.isRoundedStyle()) {
            int padding = surveyMetrics.getItemSpacing();
            buttonBar.setPadding(padding, padding, padding, padding);
        } else {
            buttonBar.setPadding(0, 0, 0, 0);
        }

        buttonBar.setId(R.id.SURVEY_BOTTOM_BAR);

        // With a description, only Continue shows at first, and the question controls are added
        // hidden until showQuestions. Without a description, Submit (one question) or the
        // full-width Next plus the Previous/Next pair show at once. Both navigation layouts are
        // match-parent children of the same bar, so nextLayout, added later, covers the pair on
        // the first page.
        if (questions != null && questions.size() > 0) {
            if (!surveyData.getDescription().isEmpty()) {
                buttonBar.addView(createContinueLayout("Continue", context));
                if (questions.size() == 1) {
                    buttonBar.addView(createSubmitLayout("Submit", context));
                } else {
                    buttonBar.addView(createNavigationLayout(context));
                    buttonBar.addView(createNextLayout("Next", context));
                }
            } else if (questions.size() == 1) {
                buttonBar.addView(createSubmitLayout("Submit", context));
                submitLayout.setVisibility(View.VISIBLE);
            } else {
                buttonBar.addView(createNavigationLayout(context));
                buttonBar.addView(createNextLayout("Next", context));
                nextLayout.setVisibility(View.VISIBLE);
                previousLayout.setVisibility(View.VISIBLE);
            }
        }
        bottomLayout.addView(buttonBar);
        return bottomLayout;
    }

    /**
     * Builds the Previous/Next pair used from the second page on. It starts hidden and is shown by
     * onNextLayoutClicked or createBottomBar.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout createNavigationLayout(Context context) {
        previousLayout = new LinearLayout(context);
        previousLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.MATCH_PARENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT);

        layoutParameters.gravity = Gravity.CENTER_VERTICAL;
        previousLayout.setOrientation(LinearLayout.HORIZONTAL);
        // A weight sum of 2 with two buttons of weight 1 splits the room evenly between them, with
        // the fixed-width spacer between the buttons.
        previousLayout.setWeightSum(2);
        previousLayout.setGravity(Gravity.CENTER_VERTICAL);
        previousLayout.setLayoutParams(layoutParameters);

        // Previous must be built before Next. Building it sets selectedTextColor, which the
        // highlight below depends on.
        previousButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS, "Previous", 1, true, context);
        View view = new View(context);
        // The spacer is 2 px wide, or the item spacing in rounded style.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2, RelativeLayout.LayoutParams.MATCH_PARENT);
        if (surveyData.isRoundedStyle()) {
            lp.width = surveyMetrics.getItemSpacing();
        }
        view.setLayoutParams(lp);
        view.setBackgroundColor(Color.TRANSPARENT);
        nextButton = createButton(R.id.SURVEY_SUBMIT_BUTTON_NEXT, "Next", 1, false, context);

        // A gated first page starts with Next dimmed; an ungated one starts lit.
        if(questions.get(viewPager.getCurrentItem()).getPosition() == 1){
            unhighlightNextButton();
        }else{
            highlightNextButton();
        }

        previousLayout.addView(previousButton);
        previousLayout.addView(view);
        previousLayout.addView(nextButton);

        return previousLayout;
    }

    /**
     * Holds the single Continue button, which replaces the description with the questions.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout createContinueLayout(String label, Context context) {
        continueLayout = new LinearLayout(context);
        android.widget.LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        continueLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyData.isTablet()) {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            continueLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        continueLayout.setLayoutParams(layoutParameters);
        Button button = createButton(R.id.SURVEY_BUTTON_CONTINUE, label, 0, false, context);
        button.setId(R.id.SURVEY_BUTTON_CONTINUE);

        //UI
        if (AppState.getInstance().uiPreferences != null) {
            // Applies the continue style a second time; createButton has already applied it for
            // this id.
            AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        continueLayout.addView(button);

        return continueLayout;
    }

    /**
     * Builds the full-width forward button shown on the first question page. It starts hidden
     * until createBottomBar or showQuestions shows it.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout createNextLayout(String label, Context context) {
        nextLayout = new LinearLayout(context);
        nextLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        nextLayout.setOrientation(LinearLayout.HORIZONTAL);
        if (!surveyData.isTablet()) {
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            nextLayout.setGravity(Gravity.CENTER_VERTICAL);
        }
        nextLayout.setLayoutParams(layoutParameters);
        // The next-style branch of createButton also sets nextLabel from this button's styled
        // text.
        nextLayoutButton = createButton(R.id.SURVEY_BUTTON_NEXT_LAYOUT, label, 0, false, context);
        nextLayoutButton.setId(R.id.SURVEY_BUTTON_NEXT_LAYOUT);

        //UI
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(nextLayoutButton, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // Starts dimmed when the first page is gated, the same rule used for the paired Next.
        if(questions.get(viewPager.getCurrentItem()).getPosition() == 1){
            unhighlightNextLayoutButton();
        }else{
            highlightNextLayoutButton();
        }

        nextLayout.addView(nextLayoutButton);

        return nextLayout;
    }

    /**
     * Built only for single-question surveys; its button finishes the survey directly.
     */
    @SuppressWarnings("deprecation")
    private LinearLayout createSubmitLayout(String label, Context context) {
        submitLayout = new LinearLayout(context);
        submitLayout.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        submitLayout.setOrientation(LinearLayout.HORIZONTAL);

        submitLayout.setGravity(Gravity.CENTER_VERTICAL);
        submitLayout.setLayoutParams(layoutParameters);

        submitButton = createButton(R.id.SURVEY_BUTTON_SUBMIT_FINAL, label, 2, false, context);
        submitButton.setId(R.id.SURVEY_BUTTON_SUBMIT_FINAL);

        // Sets a default look before preferences. The text color read afterwards becomes
        // submitTextColor, the color that lighting the button restores.
        submitButton.setBackgroundColor(Color.parseColor("#50C7FF"));
        submitButton.setTextColor(Color.WHITE);

        //UI
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForButton(submitButton, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        ColorStateList list = submitButton.getTextColors();
        if (list != null) {
            submitTextColor = list.getDefaultColor();
        }

        // The same gating rule as Next: a gated question starts with Submit dimmed.
        if(questions.get(viewPager.getCurrentItem()).getPosition() == 1){
            unhighlightSubmitButton();
        }else{
            highlightSubmitButton();
        }

        submitLayout.addView(submitButton);

        return submitLayout;
    }

    /**
     * With a description, the description shows and the question pager stays hidden until Continue
     * is pressed. Without one, the pager shows at once and the survey is marked started.
     */
    private LinearLayout createCenterLayout(Context context) {
        LinearLayout centerLayout = new LinearLayout(context);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setId(R.id.SURVEY_VIEW_ID_CENTER);

        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        centerLayout.setLayoutParams(layoutParameters);
        if (!surveyData.getDescription().isEmpty()) {
            centerLayout.addView(createDescriptionLayout(context));
            centerLayout.addView(createQuestionLayout(context));
        } else {
            centerLayout.addView(createQuestionLayout(context));
            showQuestionLayout();
        }
        return centerLayout;
    }

    /**
     * Applies only when the survey data says it is resuming. A description already seen is
     * skipped.
     */
    private void restorePosition(Context context) {
        if (surveyData.isResuming()) {
            // show description as viewed already
            if (!surveyData.getDescription().isEmpty()) {
                showQuestions();
            }

            viewPager.setCurrentItem(surveyData.getCurrentPage(), true);
            // Steps back one page and advances through onNextLayoutClicked, which repeats the
            // normal forward path. That path swaps in the Previous/Next pair and gives the last
            // page its Submit label. For a stored page 2, the pager goes to 1 and then forward to
            // 2. If page 1 is gated and unanswered, the advance does not happen and the pager
            // stays on 1.
            if (surveyData.getCurrentPage() > 0) {
                viewPager.setCurrentItem(surveyData.getCurrentPage() - 1, true);
                onNextLayoutClicked(context);
            }
        }
    }

    /**
     * @return the description page shown before the questions
     */
    private RelativeLayout createDescriptionLayout(Context context) {
        // Hides the slide layout while the description shows. showQuestions turns it back on for
        // multi-question surveys.
        activityLayout.setSlideLayoutVisibility(false);
        descriptionLayout = new RelativeLayout(context);
        descriptionLayout.setGravity(Gravity.CENTER);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        TextView desc = new TextViewOpenSansRegular(context);

        int height;
        // Phones reuse the pager height so both pages take the same space. Tablets use the
        // density-based height instead.
        if (!surveyData.isTablet()) {
            height = getQuestionLayoutHeight(false, context);
        } else {
            height = getDescriptionHeight(false, context);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        if (surveyData.isTablet()) {
            layoutParams.addRule(RelativeLayout.START_OF);
        }

        descriptionLayout.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        desc.setTextColor(Color.parseColor("#717171"));
        desc.setTextSize(surveyMetrics.getTitleTextSize());
        desc.setGravity(Gravity.CENTER);
        desc.setPadding(40, 0, 40, 0);
        layoutParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        desc.setLayoutParams(layoutParameters);

        // UI
        if (AppState.getInstance().uiPreferences != null) {
            AppState.getInstance().uiPreferences.setPreferencesForTextView(desc, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SURVEY_DESC_TV);
        } else {
            BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
        }

        // Reads the description's background after preferences are applied and gives its color to
        // the whole description area. When the text view has no background the result is null, and
        // the area keeps its default.
        ColorDrawable background = (ColorDrawable) desc.getBackground();
        if (background != null) {
            int color = background.getColor();
            descriptionLayout.setBackgroundColor(color);
        }

        desc.setText(surveyData.getDescription());
        scrollView.addView(desc);
        descriptionLayout.addView(scrollView);

        return descriptionLayout;
    }

    /**
     * Builds every bottom-bar button with a shared base look, then adds preferences by role. The
     * continue id gets continue styling, previous buttons get previous styling, and all others get
     * next styling. A width of 0 with weight 1 lets a LinearLayout share the room among the
     * buttons.
     */
    private Button createButton(int id, String label, int spanned, boolean previous, Context context) {
        Button button;
        if (surveyData.isRoundedStyle()) {
            button = new RoundedButtonOpenSansSemiBold(context);
        } else {
            button = new ButtonOpenSansSemiBold(context);
        }

        android.widget.LinearLayout.LayoutParams layoutParams;
        if (surveyData != null && !surveyData.isTablet()) {
            // Height is a fraction of the popup size on phones and of the full-screen size on
            // tablets. For example, a fraction of 0.1 of a 1200 px size gives 120 px. The fraction
            // comes from activityLayout, so that must exist first.
            layoutParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * com.quadavan.baseclass.BKActivityLayout.getPopupDimension(false, context)));
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, (int) (activityLayout.getBottomLayoutHeightPer() * com.quadavan.baseclass.BKActivityLayout.getFullScreenDimension(false, context)));
        }

        button.setId(id);
        button.setTextSize(surveyMetrics.getBodyTextSize());
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setSingleLine(true);
        button.setGravity(Gravity.CENTER);
        button.setEllipsize(TextUtils.TruncateAt.END);
        button.setTextColor(Color.WHITE);
        layoutParams.weight = 1;
        button.setText(label);
        button.setBackgroundColor(Color.parseColor("#328FFF"));
        button.setTextColor(Color.parseColor("#FFFFFF"));

        //UI
        try {
            // Styling errors are caught and logged, so the button is still returned with its
            // listener and layout params.
            if (id == R.id.SURVEY_BUTTON_CONTINUE) {
                BKUtilLogger.showDebugLog("bk_test", " setButtonProperties text continue: " + label);
                if (AppState.getInstance().uiPreferences != null) {
                    AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_CONTINUE_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            } else if (previous) {
                if (AppState.getInstance().uiPreferences != null) {
                    AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_PREVIOUS_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
                // Takes the styled text color before turning the text gray, so lighting the button
                // later can restore it. Previous starts gray and unselected because the first page
                // has nothing before it.
                selectedTextColor = button.getTextColors().getDefaultColor();

                button.setSelected(false);
                button.setTextColor(Color.GRAY);
            } else {
                if (AppState.getInstance().uiPreferences != null) {
                    AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SURVEY_NEXT_BUTTON);
                    // Keeps the styled label so goToPreviousPage can put it back after the Submit
                    // rename.
                    nextLabel = (String) button.getText();
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }

                // Acts on the nextButton field as it stands at this point, not on the button being
                // built here.
                unhighlightNextButton();
            }
        } catch (Exception e) {
            BKUtilLogger.showErrorLog("bk_test", "Exception", e);
        }

        // Every button goes to onClick, which picks the action by the id set above.
        button.setOnClickListener(this);
        button.setLayoutParams(layoutParams);

        return button;
    }

    /**
     * Picks the response view class by question type. All four selection types share the options
     * view, and both paired rating types share one view. Returns null for a null type or a type
     * with no case.
     */
    private View createResponseView(com.quadavan.activity.survey.pojos.SurveyQuestion question, Context context) {
        View view = null;
        final SurveyTypes.QuestionType type = question.getType();
        if (type == null) {
            return view;
        }
        switch (type) {
            case Q_TEXT:
                view = new BKSurveyFreeTextResponseView(context, question, optionCallback);
                break;
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
                view = new BKSurveyOptionsResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                view = new BKSurveyOptionsResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                view = new BKSurveyOptionsResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_MULTIPLE_SELECTION_WITHOUT_FREE_FORM:
                view = new BKSurveyOptionsResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_EMOJI_RATING:
            case Q_RATING:
                view = new BKSurveySingleRatingResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_RATING_MULTIPLE:
            case Q_MULTIPLE_EMOJI:
                view = new BKSurveyRatingResponseView(context, question, optionCallback, surveyData);
                break;
            case Q_SLIDER_RATING:
                view = new BKSurveySliderRatingView(context, question, optionCallback, surveyData);
                break;
            case Q_MULTIPLE_SLIDER:
                view = new BKSurveyMultipleSliderView(context, question, optionCallback, surveyData);
                break;
            default:
                break;
        }
        return view;
    }

    /**
     * A lit button has its selected flag set and the stored text color; an unlit one is unselected
     * with light gray text. These only change the look, and onClick checks the answered state on
     * its own.
     */
    private void highlightNextButton() {
        nextButton.setSelected(true);
        nextButton.setTextColor(selectedTextColor);
    }


    private void unhighlightNextButton() {
        if (nextButton != null) {
            nextButton.setSelected(false);
            nextButton.setTextColor(Color.LTGRAY);
        }
    }

    private void highlightSubmitButton() {
        submitButton.setSelected(true);
        submitButton.setTextColor(submitTextColor);
    }

    private void unhighlightSubmitButton() {
        submitButton.setSelected(false);
        submitButton.setTextColor(Color.LTGRAY);
    }

    private void highlightNextLayoutButton() {
        nextLayoutButton.setSelected(true);
        nextLayoutButton.setTextColor(selectedTextColor);
    }

    private void unhighlightNextLayoutButton() {
        if(nextButton != null) {
            nextLayoutButton.setSelected(false);
            nextLayoutButton.setTextColor(Color.LTGRAY);
        }
    }

    /**
     * Creates a pager that moves vertically or horizontally depending on the orientation, then
     * fills it from the view array.
     */
    private BKUIViewPager createViewPager(SurveyTypes.ViewOrientation orientation, View[] views, Context context) {
        switch (orientation) {
            case O_HORIZONTAL:
                viewPager = new BKUIViewPager(context, false, true);
                break;
            case O_VERTICAL:
                viewPager = new BKUIViewPager(context, true, true);
                break;
            default:
                break;
        }
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        viewPager.setAdapter(adapter);
        // Keeps one page on each side of the current one alive.
        viewPager.setOffscreenPageLimit(1);
        // Paging is turned off, so pages change only through the buttons and restorePosition,
        // never by swiping.
        viewPager.setPagingEnabled(false);
        viewPager.setCurrentItem(0);
        viewPager.setLayoutParams(layoutParams);
        // Registers this object so onPageSelected can update the buttons after each move.
        viewPager.addOnPageChangeListener(this);
        return viewPager;
    }

    /**
     * Hides the soft keyboard, which a free-text page may have opened, before the page changes.
     */
    private void hideKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // verify if the soft keyboard is open
            imm.hideSoftInputFromWindow(rootLayout.getWindowToken(), 0);
        }
    }

    /**
     * Sends each bottom-bar tap to its action by view id. Every forward path checks the current
     * question's gating again.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.SURVEY_SUBMIT_BUTTON_PREVIOUS) {
            hideKeyboard(view.getContext());
            goToPreviousPage();
        } else if (viewId == R.id.SURVEY_SUBMIT_BUTTON_NEXT) {
            hideKeyboard(view.getContext());
            // A gated page moves on only once it is answered, so a tap on a dimmed button does
            // nothing.
            if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
                if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                    goToNextPage(view.getContext());
                }
            } else {
                goToNextPage(view.getContext());
            }
        } else if (viewId == R.id.SURVEY_BUTTON_CONTINUE) {
            showQuestions();
        } else if (viewId == R.id.SURVEY_BUTTON_SUBMIT_FINAL) {
            // Used in single-question surveys. The same gating decides whether the tap finishes
            // the survey.
            if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
                if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                    finishSurvey(view.getContext());
                }
            } else {
                finishSurvey(view.getContext());
            }
        } else if (viewId == R.id.SURVEY_BUTTON_NEXT_LAYOUT) {
            hideKeyboard(view.getContext());
            onNextLayoutClicked(view.getContext());
        }
    }

    /**
     * Moves one page back if a step has been taken, and stores the new index in the survey data.
     */
    private void goToPreviousPage() {
        // Undoes the Submit label that goToNextPage puts on the last page.
        nextButton.setText(nextLabel);
        if (currentPage > 0) {
            currentPage--;
            // Back on page 0, the full-width Next shows again over the pair. On any later page,
            // Previous stays lit.
            if (currentPage == 0) {
                nextLayout.setVisibility(View.VISIBLE);
            } else {
                previousButton.setSelected(true);
                previousButton.setTextColor(selectedTextColor);
            }

            if (viewPager != null) {
                int index = viewPager.getCurrentItem() - 1;
                surveyData.setCurrentPage(index);
                viewPager.setCurrentItem(index);
            }
        }
    }

    /**
     * Handles the full-width Next on the first page. It swaps in the Previous/Next pair and steps
     * forward, but only when the current question is ungated or answered.
     */
    private void onNextLayoutClicked(Context context) {
        if (questions.get(viewPager.getCurrentItem()).getPosition() == 1) {
            if (questions.get(viewPager.getCurrentItem()).isAnswered()) {
                nextLayout.setVisibility(View.GONE);
                previousLayout.setVisibility(View.VISIBLE);
                goToNextPage(context);
            }
        } else {
            nextLayout.setVisibility(View.GONE);
            previousLayout.setVisibility(View.VISIBLE);
            goToNextPage(context);
        }
    }

    /**
     * With three questions: the first forward step makes currentPage 1; the second makes it 2,
     * which equals length minus 1, so Next is renamed Submit; the third makes it 3, which equals
     * the length, so the survey finishes.
     */
    private void goToNextPage(Context context){
        currentPage++;
        previousButton.setSelected(true);
        previousButton.setTextColor(selectedTextColor);
        if (viewPager != null) {
            if (currentPage == 1) {
                previousLayout.setVisibility(View.VISIBLE);
            }
            // on the last page the next button becomes the submit button
            if (currentPage == responseViews.length - 1) {
                nextButton.setText("Submit");
                if (AppState.getInstance().uiPreferences != null) {
                    // Gives the renamed button the submit styling from preferences.
                    AppState.getInstance().uiPreferences.setPreferencesForButton(nextButton, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
                } else {
                    BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization");
                }
            }

            if (currentPage == responseViews.length) {
                finishSurvey(context);
            }

            // Stores the index in the survey data so a resumed survey can come back to this page.
            int index = viewPager.getCurrentItem() + 1;
            surveyData.setCurrentPage(index);
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * Runs on Continue or on resume. It swaps the description and Continue for the question pager
     * and the forward control that fits the question count.
     */
    private void showQuestions() {
        descriptionLayout.setVisibility(View.GONE);
        continueLayout.setVisibility(View.GONE);
        showQuestionLayout();
        if (questions.size() == 1) {
            activityLayout.setSlideLayoutVisibility(false);
            submitLayout.setVisibility(View.VISIBLE);
        } else {
            activityLayout.setSlideLayoutVisibility(true);
            nextLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the pager, marks the survey started and moves the slide layout to the first page.
     */
    private void showQuestionLayout() {
        questionLayout.setVisibility(View.VISIBLE);
        surveyData.setStarted(true);
        slideTo(0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // do nothing
    }

    /**
     * Runs when the pager changes page, which here happens only through setCurrentItem. It applies
     * the same gating as the answer callback to the new page, including the full-width Next for
     * ungated pages, and moves the slide layout to match.
     */
    @Override
    public void onPageSelected(int position) {
        currentPage = position;

        if(questions.get(position).getPosition() == 1){
            if(questions.get(position).isAnswered()){
                if(questions.size() == 1){
                    highlightSubmitButton();
                }else {
                    highlightNextButton();
                    highlightNextLayoutButton();
                }
            }else{
                if(questions.size() == 1){
                    unhighlightSubmitButton();
                }else {
                    unhighlightNextButton();
                    unhighlightNextLayoutButton();
                }
            }
        }else{
            if(questions.size() == 1){
                highlightSubmitButton();
            }else {
                highlightNextButton();
                highlightNextLayoutButton();
            }
        }

        slideTo(position);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // do nothing
    }

    /**
     * Keeps the slide layout on the same index as the pager.
     */
    private void slideTo(int index) {
        activityLayout.setSlideLayout(index);
    }

    /**
     * Builds two separate thank-you views, because one view cannot be added to two parents.
     */
    private void showThankYou(Context context) {
        activityLayout.setDescriptionView(createThankYouView(context), true);
        activityLayout.setThanksView(createThankYouView(context), true, true, false, false);
    }

    /**
     * Creates a rounded, blue-backed box with centered text sized to the popup height.
     */
    private View createThankYouView(Context context) {
        RelativeLayout roundView = new RoundedRelativeLayout(context);
        TextView view = new TextViewOpenSansRegular(context);
        int height = BKActivityLayout.getPopupDimension(false, context);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, height);
        roundView.setLayoutParams(lp);
        roundView.setGravity(Gravity.CENTER);

        view.setPadding(15, 15, 15, 15);
        view.setTextColor(Color.parseColor("#717171"));
        view.setLayoutParams(lp);

        roundView.setBackgroundResource(R.drawable.rounded_corners_blue);

        view.setGravity(Gravity.CENTER);
        view.setTextSize(surveyMetrics.getTitleTextSize());

        //UI
        if (AppState.getInstance().uiPreferences != null) {
            // reset all layout preferences to default state before applying the new prefs
            activityLayout.setInnerLayoutStyleToDefault();
            AppState.getInstance().uiPreferences.setPreferencesForTextView(view, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_THANK_YOU_TV);
        }

        // Uses the bundled string resource when the survey has no thank-you text.
        if (activityController.getSurvey().getThankYouText().isEmpty()) {
            view.setText(R.string.thank_you_label);
        } else {
            view.setText(activityController.getSurvey().getThankYouText());
        }

        roundView.addView(view);
        return roundView;
    }

    /**
     * Shows the thank-you view and sends the response. After 800 ms the view is animated off
     * screen. The second startAnimation replaces the first, so slideOutView runs. Its end starts
     * slideInView, and the end of slideInView closes the survey through onActivityFinished.
     */
    private void finishSurvey(Context context) {
        // The thank-you view is put in place before the response is sent, so it shows whatever the
        // send does.
        showThankYou(context);
        submitSurvey(context);
        activityLayout.setSlideLayoutVisibility(false);
        // The Handler posts on the current thread's looper. With the 350 ms and 700 ms animations
        // that follow, onActivityFinished runs about 1850 ms after this call.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                slideInView(rootLayout);
                slideOutView(rootLayout);
            }
        }, 800);
    }

    /**
     * Builds the JSON payload from the controller's survey state, sends it, and records this
     * activity's id and type with the recorder.
     */
    private void submitSurvey(Context context) {
        final SurveyRequest request = new SurveyRequest();
        JSONObject jsonObject = request.toJson(activityController);

        new ApiRequestSender(context).send(jsonObject);
        new ActivityRecorder(context).recordActivity(activityController.getActivityId(), activityController.getActivityType(), false);
    }

    /**
     * Moves the view 45 px to the left over 350 ms. Fill-after holds it there until the next
     * animation starts.
     */
    private void slideOutView(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, -45, 0, 0);
        view.setAnimation(animate);
        animate.setAnimationListener(slideInListener);
        animate.setDuration(350);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * Starts at -45 px, where slideOutView left the view, and moves it to the screen width. After
     * 700 ms the view sits fully past the right edge.
     */
    private void slideInView(View view) {
        ScreenDimensions dimen = new ScreenDimensions(view.getContext());
        TranslateAnimation animate = new TranslateAnimation(-45, dimen.getScreenWidth(), 0, 0);
        view.setAnimation(animate);
        animate.setAnimationListener(slideOutListener);
        animate.setDuration(700);
        animate.setFillAfter(true);
        view.startAnimation(animate);
    }

    /**
     * @param isFullWidth when true the height is derived from the screen width
     */
    private int getQuestionLayoutHeight(boolean isFullWidth, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // Without a window manager the metrics stay zero, and every branch returns 0.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        }
        // On a 1080 px wide screen, full width gives 864 px. Otherwise a 2000 px tall portrait
        // screen gives 900 px, and a 1080 px tall landscape screen gives 432 px.
        if (isFullWidth) {
            return (int) (displaymetrics.widthPixels * 0.8);
        } else {
            Configuration configuration = context.getResources().getConfiguration();
            if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
                return (int) (displaymetrics.heightPixels * 0.45);
            } else {
                BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
                return (int) (displaymetrics.heightPixels * 0.4);
            }
        }
    }

    /**
     * Tablet height for the description page. It is a fraction of the screen height picked by
     * density bucket, skip visibility and orientation.
     */
    private int getDescriptionHeight(boolean isFullWidth, Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getMetrics(displaymetrics);
        }
        if (isFullWidth) {
            return (displaymetrics.widthPixels);
        } else {
            double height;
            int density = context.getResources().getDisplayMetrics().densityDpi;
            // Matches densityDpi exactly against the listed buckets. Any other value, such as
            // xxxhigh, uses the default branch, which has only two results.
            switch (density) {
                case DisplayMetrics.DENSITY_LOW:
                case DisplayMetrics.DENSITY_MEDIUM:
                    // For example, at medium density in portrait with skip shown, a 2000 px height
                    // gives 1200 px; with skip hidden it gives 1400 px. An orientation that is
                    // neither portrait nor landscape falls to the last branch.
                    if (surveyData.isSkipVisible() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        height = displaymetrics.heightPixels * 0.60;
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        height = displaymetrics.heightPixels * 0.7;
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        height = displaymetrics.heightPixels * 0.63;
                    } else {
                        height = displaymetrics.heightPixels * 0.78;
                    }
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                case DisplayMetrics.DENSITY_XHIGH:
                case DisplayMetrics.DENSITY_XXHIGH:
                    // At high to xxhigh density in portrait with skip shown, a 2000 px height
                    // gives 1380 px.
                    if (surveyData.isSkipVisible() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        height = displaymetrics.heightPixels * 0.69;
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        height = displaymetrics.heightPixels * 0.78;
                    } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        height = displaymetrics.heightPixels * 0.73;
                    } else {
                        height = displaymetrics.heightPixels * 0.78;
                    }
                    break;
                default:
                    if (surveyData.isSkipVisible() && (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)) {
                        height = displaymetrics.heightPixels * 0.68;
                    } else {
                        height = displaymetrics.heightPixels * 0.78;
                    }
                    break;
            }

            // The cast drops the fraction, so 1380.6 becomes 1380.
            return (int) (height);
        }
    }
}
