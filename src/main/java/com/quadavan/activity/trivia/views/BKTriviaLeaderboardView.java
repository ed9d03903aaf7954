/*
 * Builds the trivia results screen as a vertical stack: a coloured header with the player's score
 * and upper-cased grade, a single-column grid fed by LeaderboardOptionsAdapter from the same
 * TriviaQuestion, and a Submit button that forwards taps to the SubmitListener. The whole tree is
 * assembled once in the constructor through createContentLayout. Inside a RelativeLayout the three
 * parts are placed by id rules, not by add order. The question's full-screen flag chooses the
 * arrangement: full screen pins the button to the bottom and stretches the grid between header and
 * button, otherwise the grid gets a fixed height from the screen size and the button sits below
 * it. UI preferences from AppState, when present, are applied after the built-in styling.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.ButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.RoundedButtonOpenSansSemiBold;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansSemiBold;
import com.quadavan.utils.BKUtilLogger;

public class BKTriviaLeaderboardView extends LinearLayout {

	/**
	 * Supplies the score, grade, rounded and full-screen flags, and the data handed to the grid
	 * adapter.
	 */
	private final TriviaQuestion triviaSettings;
	/**
	 * May be null; the click handler checks it before calling onSubmit.
	 */
	private SubmitListener listener;
	/**
	 * Pixel height of the whole Submit area; in rounded style the button itself is this minus
	 * twice the item spacing.
	 */
	private final int submitHeight;

	private final ScreenDimensions scaler;

	public BKTriviaLeaderboardView(Context context, TriviaQuestion triviaSettings, SubmitListener listener,
			int submitHeight) {
		super(context);
		// scaler, triviaSettings and submitHeight must all be set before createContentLayout runs,
		// because the header, grid and button read them while being built.
		this.scaler = new ScreenDimensions(context);
		this.triviaSettings = triviaSettings;
		this.listener = listener;
		this.submitHeight = submitHeight;
		// Field initializers run right after super returns, so submitClickListener already holds
		// its instance when the button is built here.
		addView(createContentLayout());
	}

	/**
	 * Returns a pixel height: 80% of screen width when fullSizeView is true, otherwise 45% of
	 * screen height in portrait and 40% in landscape. For example, a 1920 px tall portrait screen
	 * gives (int)(0.45 * 1920) = 864, and a 1080 px tall landscape screen gives 432; the cast
	 * truncates.
	 */
	private int computeLeaderboardSize(boolean fullSizeView, Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics screenSize = new DisplayMetrics();
		// Without a window manager the metrics keep their zero defaults, so the result is 0.
		if (wm != null) {
			Display display = wm.getDefaultDisplay();
			display.getMetrics(screenSize);
		}

		int height = screenSize.heightPixels;
		double portraitHeightFactor = 0.45;
		double landscapeHeightFactor = 0.40;
		double factor = height;
		double screenSizeFactor;
		if (fullSizeView) {
			screenSizeFactor = 0.8 * screenSize.widthPixels;
		} else {
			int orientation = context.getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				screenSizeFactor = portraitHeightFactor * factor;
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV portrait:");
			} else {
				screenSizeFactor = landscapeHeightFactor * factor;
				BKUtilLogger.showInfoLog("bk_test", "orientation SRV landscape:");
			}
		}
		return (int) screenSizeFactor;
	}

	/**
	 * Checks listener on every tap, so a view built with a null listener simply ignores taps.
	 */
	OnClickListener submitClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (listener != null) {
				listener.onSubmit();
			}
		}
	};

	/**
	 * The header, grid and button point at each other through ID_HEADER_LAYOUT, ID_INNER_LAYOUT
	 * and TRIVIA_SUBMIT_BUTTON_NEXT; RelativeLayout resolves those rules by id, so the add order
	 * here sets drawing order, not position.
	 */
	public RelativeLayout createContentLayout() {
		Context context = getContext();

		RelativeLayout layout = new RelativeLayout(context);
		RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		layout.addView(createHeaderLayout(context));
		layout.addView(createResultsGrid());

		layout.addView(getSubmitButtonLayout());
		layout.setLayoutParams(mLayoutParams);

		return layout;
	}

	/**
	 * The container carries the TRIVIA_SUBMIT_BUTTON_NEXT id that the grid's ABOVE rule targets in
	 * full-screen mode.
	 */
	private View getSubmitButtonLayout() {
		RelativeLayout buttonContainer = new RelativeLayout(getContext());
		buttonContainer.setId(R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		buttonContainer.setContentDescription("bottomLayout");
		RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				submitHeight);
		int padding = scaler.getItemSpacing();
		int buttonHeight = submitHeight;
		// Rounded style pads the container on every side and shrinks the button to fit: with
		// submitHeight 120 and spacing 16, the button is 120 - 32 = 88 px.
		if (triviaSettings.isRoundedStyle()) {
			buttonContainer.setPadding(padding, padding, padding, padding);
			buttonHeight = submitHeight - padding * 2;
		} else {
			buttonContainer.setPadding(0, 0, 0, 0);
			buttonHeight = submitHeight;
		}
		// Full screen anchors the container to the parent's bottom; otherwise it follows the grid
		// through BELOW on ID_INNER_LAYOUT, which createResultsGrid sets on the grid.
		if (triviaSettings.isFullScreen()) {
			rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			rlParams.addRule(RelativeLayout.BELOW, R.id.ID_INNER_LAYOUT);
		}

		buttonContainer.setLayoutParams(rlParams);

		Context context = getContext();
		Button button;
		if (triviaSettings.isRoundedStyle()) {
			button = new RoundedButtonOpenSansSemiBold(context);
		} else {
			button = new ButtonOpenSansSemiBold(context);
		}

		button.setMaxLines(1);
		button.setSingleLine();
		button.setGravity(Gravity.CENTER_VERTICAL);

		RelativeLayout.LayoutParams tv_rlParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				buttonHeight);
		tv_rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		button.setBackgroundColor(Color.parseColor("#328FFF"));
		button.setTextColor(Color.WHITE);
		button.setTypeface(null, Typeface.BOLD);
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		button.setGravity(Gravity.CENTER);
		button.setLayoutParams(tv_rlParams);
		// Preferences run after the hard-coded colour, typeface and size, so values they set win;
		// the label is assigned afterwards, so it ends up as "Submit" either way.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForButton(button, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityButtonTypes.BKACTIVITY_SUBMIT_BUTTON);
		}
		button.setText("Submit");
		button.setOnClickListener(submitClickListener);
		buttonContainer.addView(button);
		return buttonContainer;
	}

	/**
	 * Stacks two horizontally centred rows, score then grade, each a regular-weight label followed
	 * by a semibold value, with 10 dp of top and bottom padding.
	 */
	private LinearLayout createHeaderLayout(Context context) {
		TextView textView;
		int marginDP = (int) DisplayUtils.dpToPx(10, context);

		LinearLayout headerLayout = new LinearLayout(context);
		headerLayout.setId(R.id.ID_HEADER_LAYOUT);

		headerLayout.setOrientation(LinearLayout.VERTICAL);
		headerLayout.setBackgroundColor(Color.parseColor("#328FFF"));

		headerLayout.setPadding(0, marginDP, 0, marginDP);

		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		// Without this the vertical layout keeps its default top gravity.
		if (triviaSettings.isFullScreen()) {
			headerLayout.setGravity(Gravity.CENTER_VERTICAL);
		}

		// When no preferences exist only an error is logged, and the blue background set above
		// stays.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForLinearLayout(headerLayout, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityLinearLayoutTypes.BKACTIVITY_BACKGROUND_IMAGE);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_HEADER_LAYOUT");
		}

		LinearLayout scoreLayout = new LinearLayout(context);
		LinearLayout.LayoutParams scoreLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		scoreLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreLayout.setLayoutParams(scoreLayoutParams);
		// styleTextView makes every text white; the value views are then turned red, and the
		// preferences applied after that can override either colour.
		textView = new TextViewOpenSansRegular(getContext());
		styleTextView(textView, View.VISIBLE, true, "Your Score : ", LayoutParams.WRAP_CONTENT,
				5);
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_TV");
		}
		scoreLayout.addView(textView);
		// The score value is the submitted total held in getTotalScore(), shown as text.
		final String text = String.valueOf(triviaSettings.getTotalScore());
		textView = new TextViewOpenSansSemiBold(getContext());
		styleTextView(textView, View.VISIBLE, true, text, LayoutParams.WRAP_CONTENT,
				5);
		textView.setTextColor(Color.parseColor("#E42E46"));
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_SCORE_VALUE_TV");
		}
		scoreLayout.addView(textView);

		headerLayout.addView(scoreLayout);

		LinearLayout gradeLayout = new LinearLayout(context);
		LinearLayout.LayoutParams gradeLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		gradeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		gradeLayout.setLayoutParams(gradeLayoutParams);

		textView = new TextViewOpenSansRegular(getContext());
		styleTextView(textView, View.VISIBLE, true, "Your Grade : ", LayoutParams.WRAP_CONTENT,
				5);
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_TV");
		}
		gradeLayout.addView(textView);
		textView = new TextViewOpenSansSemiBold(getContext());
		// The grade is shown upper-cased; getGradeName() holds it and must not be null here.
		styleTextView(textView, View.VISIBLE, true, triviaSettings.getGradeName().toUpperCase(),
				LayoutParams.WRAP_CONTENT, 5);
		textView.setTextColor(Color.parseColor("#E42E46"));
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"Can't apply UI customization : BKACTIVITY_LEADER_BOARD_GRADE_VALUE_TV");
		}
		gradeLayout.addView(textView);

		headerLayout.addView(gradeLayout);
		// Params are attached last; the header's height wraps its two rows.
		headerLayout.setLayoutParams(mParams);
		return headerLayout;
	}

	/**
	 * A single-column grid carrying ID_INNER_LAYOUT, the id the non-full-screen Submit container
	 * positions itself below.
	 */
	public View createResultsGrid() {
		Context context = getContext();

		GridView gridView = new GridView(getContext());
		gridView.setId(R.id.ID_INNER_LAYOUT);
		gridView.setNumColumns(1);

		final RelativeLayout.LayoutParams gridParams;
		// Outside full screen the grid gets a fixed height from computeLeaderboardSize(false,
		// ...), e.g. 864 px on a 1920 px portrait screen, and the button follows it; in full
		// screen it is MATCH_PARENT but bounded by BELOW header and ABOVE button.
		if (!triviaSettings.isFullScreen()) {
			int gridHeight = computeLeaderboardSize(false, context);
			gridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, gridHeight);
		} else {
			gridParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}
		gridParams.addRule(RelativeLayout.BELOW, R.id.ID_HEADER_LAYOUT);
		if (triviaSettings.isFullScreen()) {
			gridParams.addRule(RelativeLayout.ABOVE, R.id.TRIVIA_SUBMIT_BUTTON_NEXT);
		}
		gridView.setLayoutParams(gridParams);
		gridView.setScrollbarFadingEnabled(false);
		gridView.setOverScrollMode(GridView.OVER_SCROLL_NEVER);
		gridView.setVerticalScrollBarEnabled(false);
		gridView.setAdapter(new LeaderboardOptionsAdapter(triviaSettings));
		// Padding is added only in full screen, using the same item spacing as the rounded button
		// container.
		if (triviaSettings.isFullScreen()) {
			int padding = scaler.getItemSpacing();
			gridView.setPadding(padding, padding, padding, padding);
		}

		return gridView;

	}

	/**
	 * The last parameter is the top and bottom margin in pixels, and every caller here passes 5;
	 * left and right are fixed at 10 px. Text is forced white, so a caller wanting another colour
	 * must set it after this returns.
	 */
	private TextView styleTextView(TextView textView, int visibility, boolean singleLine, String text,
			int height, int i) {
		LinearLayout.LayoutParams tv_lpTitle = new LinearLayout.LayoutParams
				(LayoutParams.WRAP_CONTENT, height);
		tv_lpTitle.setMargins(10, i, 10, i);
		textView.setVisibility(visibility);
		textView.setGravity(Gravity.CENTER);
		textView.setTextSize(new ScreenDimensions(getContext()).getHeaderTextSize());
		textView.setText(text);
		textView.setSingleLine(singleLine);
		textView.setLayoutParams(tv_lpTitle);
		textView.setTextColor(Color.WHITE);
		return textView;
	}

}
