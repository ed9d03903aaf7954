/*
 * Builds one survey response row around a SeekBar whose values run from the option's index up to
 * its rank, with a floating label showing the chosen value, min/max labels beneath, an optional
 * heading, an optional free-form field and a skip field. buildLayout() runs from the constructor
 * and records the views that later methods touch. Slider values are committed through
 * applyValue(), which writes the option's weight, sets the checked and answered flags, notifies
 * the callback and shows or hides the skip field. updateOption() lets a recycled row show another
 * option by finding its views by id.
 */
package com.quadavan.activity.survey.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.trivia.DisplayUtils;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.custom.fonts.EditTextOpenSansRegular;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.uicomponents.AnswerTextWatcher;
import com.quadavan.uicomponents.BKHorizontalLine;
import com.quadavan.utils.BKUtilLogger;

public class BKSurveySliderResponseRow extends LinearLayout
{
	/**
	 * Replaced by setOption() and updateOption(); the seek bar listeners read this field each time
	 * they fire, so they use the current option, not the one present at build time.
	 */
	private SurveyOption option;
	private final SurveyQuestion question;
	private EditText freeFormEditText;
	/**
	 * Created during construction by buildSkipEditText(); it starts GONE and only
	 * setSkipSurveyVisibility() changes that.
	 */
	private EditText skipEditText;
	/**
	 * Created by buildSelectedLabel(); its text and horizontal position (setX) follow the slider.
	 */
	private TextView selectedPositionText;
	/**
	 * Root view returned by buildLayout(); setIndex() stores the adapter position on it as a tag.
	 */
	private LinearLayout optionsLayout;
	private final OptionSelectedCallback callback;

	public BKSurveySliderResponseRow(Context context, SurveyQuestion question, SurveyOption option, OptionSelectedCallback callback)
	{
		super(context);
		this.option = option;
		this.question = question;
		this.callback = callback;
		ScreenDimensions dim = new ScreenDimensions(context);
		SurveySliderAdapter adapter = new SurveySliderAdapter(question, this.callback);
		// buildLayout() reads option, question and callback, so all three must be assigned above
		// before this call.
		addView(buildLayout());
	}

	/**
	 * @param option
	 *            the option to set
	 */
	public void setOption(SurveyOption option)
	{
		this.option = option;
	}

	public LinearLayout buildLayout()
	{
		Context context = getContext();
		optionsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		optionsLayout.setOrientation(VERTICAL);
		optionsLayout.setGravity(Gravity.CENTER_VERTICAL);
		// The heading is added only when the option has text; updateOption() skips the heading
		// when no RATING_SLIDER_LABEL view exists.
		if (!TextUtils.isEmpty(option.getText()))
		{
			optionsLayout.addView(buildLabel());
		}
		ScrollView scrollView = new ScrollView(context);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		optionsLayout.addView(scrollView);
		LinearLayout wrapper = new LinearLayout(context);
		LinearLayout.LayoutParams wrapperLayoutParams = new LinearLayout.LayoutParams(ScrollView.LayoutParams.MATCH_PARENT,
				ScrollView.LayoutParams.MATCH_PARENT);
		wrapper.setOrientation(VERTICAL);
		wrapper.setGravity(Gravity.CENTER_VERTICAL);
		wrapper.setPadding(0, 5, 0, 5);
		wrapper.setLayoutParams(wrapperLayoutParams);
		scrollView.addView(wrapper);
		wrapper.addView(buildSelectedLabel());
		wrapper.addView(buildSeekBar());
		wrapper.addView(buildMinMaxLabels());
		// The free-form field goes into the outer layout, not the wrapper, so it sits below the
		// scroll view instead of scrolling with the slider.
		if (option.isVisible())
		{
			optionsLayout.addView(buildFreeFormEditText());
		}
		wrapper.addView(buildSkipEditText());
		BKHorizontalLine line = new BKHorizontalLine(context);

		LinearLayout.LayoutParams separatorLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		separatorLayoutParams.setMargins(10, 15, 10, 10);
		line.setLayoutParams(separatorLayoutParams);
		line.setBackgroundColor(Color.LTGRAY);
		// Without loaded UI preferences the light-grey background set above is kept and the
		// missing case is only logged.
		if(AppState.getInstance().uiPreferences != null){
			AppState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(line, BKActivityTypes.ACTIVITY_SURVEY);
		}else {
			BKUtilLogger.showErrorLog("bk_test","Can't apply UI customization : Survey options separator - bg color.");
		}
		// Only multiple-slider questions get the separator, and it is added last, under everything
		// else in the row.
		if (question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_SLIDER)
		{
			optionsLayout.addView(line);
		}
		optionsLayout.setLayoutParams(layoutParams);
		return optionsLayout;
	}

	/**
	 * Lays out four labels in one RelativeLayout: index and option label on the left, rank and
	 * hint on the right. Every label is full width, so each left/right pair shares a line and is
	 * kept apart only by START/END gravity; the smaller text views sit under their numbers through
	 * BELOW rules tied to the ids set here.
	 */
	private View buildMinMaxLabels()
	{
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		TextViewOpenSansRegular minTextPosition = new TextViewOpenSansRegular(getContext());
		minTextPosition.setText(String.valueOf(option.getIndex()));
		minTextPosition.setGravity(Gravity.START);
		minTextPosition.setId(R.id.SLIDER_MIN_POSITION);
		minTextPosition.setPadding(20, 0, 0, 0);
	    minTextPosition.setLayoutParams(layoutParameters);
        minTextPosition.setTextColor(Color.parseColor("#A3A3A3"));
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(minTextPosition, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minPosition in survey options row");
		}
		relativeLayout.addView(minTextPosition);

		// Each view gets its own LayoutParams, so the BELOW rule added for one label does not
		// apply to another.
		layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextViewOpenSansRegular minTextLabel = new TextViewOpenSansRegular(getContext());
		minTextLabel.setText(option.getLabel());
		minTextLabel.setTextSize(12);
		minTextLabel.setGravity(Gravity.START);
		minTextLabel.setId(R.id.SLIDER_MIN_LABEL);
		minTextLabel.setPadding(20, 0, 0, 0);
		layoutParameters.addRule(RelativeLayout.BELOW, R.id.SLIDER_MIN_POSITION);
		minTextLabel.setLayoutParams(layoutParameters);
        minTextLabel.setTextColor(Color.parseColor("#A3A3A3"));
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(minTextLabel, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MIN_LABEL_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for minLabelTv in survey options row");
		}
		relativeLayout.addView(minTextLabel);

		layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextViewOpenSansRegular maxTextPosition = new TextViewOpenSansRegular(getContext());
		maxTextPosition.setText(String.valueOf(option.getRank()));
		maxTextPosition.setId(R.id.SLIDER_MAX_POSITION);
		maxTextPosition.setGravity(Gravity.END);
		maxTextPosition.setPadding(0, 0, 20, 0);
		maxTextPosition.setLayoutParams(layoutParameters);
        maxTextPosition.setTextColor(Color.parseColor("#A3A3A3"));
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(maxTextPosition, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxPosition in survey options row");
		}
		relativeLayout.addView(maxTextPosition);

		layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		TextViewOpenSansRegular maxTextLabel = new TextViewOpenSansRegular(getContext());
		maxTextLabel.setText(option.getHint());
		maxTextLabel.setId(R.id.SLIDER_MAX_LABEL);
		maxTextLabel.setTextSize(12);
		maxTextLabel.setGravity(Gravity.END);
		maxTextLabel.setPadding(0, 0, 20, 0);
		layoutParameters.addRule(RelativeLayout.BELOW, R.id.SLIDER_MAX_POSITION);
		maxTextLabel.setLayoutParams(layoutParameters);
        maxTextLabel.setTextColor(Color.parseColor("#A3A3A3"));
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(maxTextLabel, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_MAX_LABEL_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization for maxLabelTv in survey options row");
		}
		relativeLayout.addView(maxTextLabel);

		return relativeLayout;
	}

	/**
	 * Wraps the value label in its own RelativeLayout so setX() can slide it across the row; its
	 * first text is the index, the lowest value the slider can give.
	 */
	private View buildSelectedLabel()
	{
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams layoutParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		selectedPositionText = new TextViewOpenSansRegular(getContext());
		selectedPositionText.setId(R.id.SLIDER_SELECTED_POSITION);
		selectedPositionText.setLayoutParams(layoutParameters);
		selectedPositionText.setText(String.valueOf(option.getIndex()));
        selectedPositionText.setTextColor(Color.parseColor("#A3A3A3"));
		selectedPositionText.setPadding(5, 0, 5, 0);
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(selectedPositionText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_SLIDE_TEXT_TV);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey slider text view");
		}
		relativeLayout.addView(selectedPositionText);
		return relativeLayout;
	}

	/**
	 * Overridden to toggle only the free-form field, never this row itself. freeFormEditText is
	 * null unless option.isVisible() was true at build time; without it this does nothing.
	 */
	@Override
	public void setVisibility(int visibility)
	{
		if (freeFormEditText != null)
			freeFormEditText.setVisibility(visibility);
	}

	/**
	 * Heading for the option text, capped at three lines with an ellipsis. Preferences are applied
	 * before setText, and the RATING_SLIDER_LABEL id set here is what updateOption() looks up.
	 */
	public TextView buildLabel()
	{
		LinearLayout.LayoutParams layoutParameters = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParameters.setMargins(15, 5, 15, 10);
		TextView textView = new TextViewOpenSansRegular(getContext());
		ScreenDimensions dim = new ScreenDimensions(getContext());
		textView.setTextSize(dim.getHeaderTextSize());
		textView.setLayoutParams(layoutParameters);
		textView.setMaxLines(3);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setTypeface(Typeface.DEFAULT);
		textView.setTextColor(Color.parseColor("#797979"));

		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForTextView(textView, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
		}

		textView.setText(option.getText());
		textView.setId(R.id.RATING_SLIDER_LABEL);
		return textView;
	}

	public View buildSeekBar()
	{
		BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
		final SeekBar seekBar = new SeekBar(getContext());
		seekBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The bar runs from 0 to rank - index and each step maps to value = progress + index; e.g.
		// index 1 and rank 10 give max 9, and progress 4 means value 5.
		seekBar.setMax(option.getRank() - option.getIndex());
		seekBar.setId(R.id.RATING_SLIDER);
		seekBar.setMinimumHeight(2);
		Drawable thumb;
		// The theme-aware getDrawable overload exists only from API 21; older versions use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress, getContext().getTheme()));
			thumb = getResources().getDrawable(R.drawable.slider_control, getContext().getTheme());
			seekBar.setThumb(thumb);
		}
		else
		{
			seekBar.setProgressDrawable(getResources().getDrawable(R.drawable.slider_progress));
			thumb = getResources().getDrawable(R.drawable.slider_control);
			seekBar.setThumb(thumb);
		}
		// Insets the track on each side by the intrinsic width of whichever thumb drawable the
		// branch above loaded.
		int thumbOffset = thumb.getIntrinsicWidth();
		seekBar.setPadding(thumbOffset, 0, thumbOffset, 0);
		if(AppState.getInstance().uiPreferences != null){
    		AppState.getInstance().uiPreferences.setPreferencesForSeekBar(seekBar, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivitySeekBarTypes.BKACTIVITY_SEEKBAR);
        }

		// Runs after the first layout, when seek bar and label widths are known, to restore a
		// saved weight; the listener removes itself so later layouts do not reset a slider the
		// user has moved.
		seekBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
			@SuppressWarnings("deprecation")
			@SuppressLint("NewApi")
			@Override
			public void onGlobalLayout()
			{
				int value = (int) option.getWeight();
				int progress = value - option.getIndex();
				// A weight of 0 counts as no saved value: nothing is restored, the bar stays at 0
				// and the label keeps showing the index.
				if (value != 0)
				{
					seekBar.setProgress(progress);
					applyValue(value);
					// Places the label along the track; e.g. seek bar width 488, max 9, progress 3
					// and label width 40 give 400 * 3/9 - 20 + 44 ≈ 157.3. Half the label width is
					// integer division.
					selectedPositionText.setX(((((float) seekBar.getWidth() - 88) * ((float) progress / (float) seekBar.getMax())))
							- (selectedPositionText.getWidth() / 2) + 44);
				}

				if (seekBar.getViewTreeObserver().isAlive())
				{
					// removeOnGlobalLayoutListener exists only from API 16; below that the older,
					// deprecated name is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					{
						seekBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
					else
					{
						seekBar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}

			}

		});

		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Holds the last value seen by onProgressChanged, including changes made by
			// setProgress() in code; until the first change it is the index.
			int value = option.getIndex();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// While dragging only the label follows; the option and question are updated once,
				// when the touch ends.
				value = progress + option.getIndex();
				selectedPositionText.setText(String.valueOf(value));
				selectedPositionText.setX(((((float) seekBar.getWidth() - 88) * ((float) progress / (float) seekBar.getMax())))
						- (selectedPositionText.getWidth() / 2) + 44);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar)
			{
				BKUtilLogger.showErrorLog("bk", "Slider rating value::" + value);
				applyValue(value);
			}
		});

		return seekBar;
	}

	/**
	 * Commits a value: label text, option weight, checked and answered flags, then the callback
	 * (called in both branches) and the skip field. From the seek bar the value is progress +
	 * index, so it is never below index and the first branch runs; the else branch is reached only
	 * when first layout restores a saved weight below the index.
	 */
	private void applyValue(int value)
	{
		selectedPositionText.setText(String.valueOf(value));
		option.setWeight(value);
		if(value >= option.getIndex()){
			option.setChecked(true);
			question.setAnswered(true);
			callback.onResponseReceived();
		}else{
			question.setAnswered(false);
			option.setChecked(false);
			callback.onResponseReceived();
		}
		setSkipSurveyVisibility(value);
	}
	
	/**
	 * Shows the skip field only for skippable questions whose value is at or below
	 * question.duration; e.g. with duration 3, values 1 to 3 show it and 4 hides it.
	 */
	private void setSkipSurveyVisibility(int value) {
		if (skipEditText != null) {
			if (question.isSkippable() && value <= question.duration) {
				skipEditText.setVisibility(VISIBLE);
			} else {
				skipEditText.setVisibility(GONE);
			}
		}

	}

	/**
	 * Builds the skip field inside the scroll wrapper: one touch target tall, 24dp margins at the
	 * sides and bottom, and the question prompt as hint. It starts GONE, so it appears only after
	 * a value has been applied.
	 */
	private View buildSkipEditText() {
		ScreenDimensions dim = new ScreenDimensions(getContext());
		int buttonSize = dim.getTouchTargetSize();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
		int margin = (int) DisplayUtils.dpToPx(24, getContext());
		layoutParams.setMargins(margin, dim.getSeparatorSize(), margin, margin);
		skipEditText = new EditTextOpenSansRegular(getContext());
		skipEditText.setBackgroundResource(R.drawable.rounded_corners_edittext);
		skipEditText.setTextSize(dim.getHeaderTextSize());
		skipEditText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
		skipEditText.setGravity(Gravity.START | Gravity.TOP);
		skipEditText.setCursorVisible(true);

		// answer type 3: text of the skip field
		skipEditText.addTextChangedListener(new AnswerTextWatcher(question,
				null, 3));

		skipEditText.setLayoutParams(layoutParams);
		skipEditText.setHint(question.getPrompt());
		skipEditText.setHintTextColor(Color.parseColor("#B1B1B1"));
		skipEditText.setTextColor(Color.parseColor("#717171"));
		skipEditText.setPadding(10, 10, 0, 0);

		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance()
					.uiPreferences.setPreferencesForEditText(skipEditText,
							BKActivityTypes.ACTIVITY_SURVEY,
							BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
		} else {
			BKUtilLogger.showErrorLog("bk_test",
					"can't apply UI customization : Survey Edit text view");
		}
		skipEditText.setVisibility(GONE);
		return skipEditText;
	}
	
	/**
	 * Builds the free-form field, hinted with the option identifier and given smaller pixel
	 * margins than the skip field. Unlike the skip field it starts visible; its
	 * SURVEY_FREE_FORM_TEXT id is how updateOption() finds it.
	 */
	private View buildFreeFormEditText()
	{
		ScreenDimensions dim = new ScreenDimensions(getContext());
		int buttonSize = dim.getTouchTargetSize();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, buttonSize);
		layoutParams.setMargins(5, dim.getSeparatorSize(), 5, 10);
		freeFormEditText = new EditTextOpenSansRegular(getContext());
		freeFormEditText.setBackgroundResource(R.drawable.rounded_corners_edittext);
		freeFormEditText.setHint(option.getIdentifier());
		freeFormEditText.setTextSize(dim.getHeaderTextSize());
		freeFormEditText.setGravity(Gravity.START | Gravity.TOP);
		freeFormEditText.setCursorVisible(true);

		freeFormEditText.setId(R.id.SURVEY_FREE_FORM_TEXT);

		// answer type 2: text of the free form field
		freeFormEditText.addTextChangedListener(new AnswerTextWatcher(question, null, 2));

		freeFormEditText.setLayoutParams(layoutParams);
		freeFormEditText.setHintTextColor(Color.parseColor("#B1B1B1"));
		freeFormEditText.setTextColor(Color.parseColor("#717171"));
		freeFormEditText.setPadding(10, 10, 0, 0);
		if (AppState.getInstance().uiPreferences != null)
		{
			AppState.getInstance().uiPreferences.setPreferencesForEditText(freeFormEditText, BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
		}
		else
		{
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
		}

		return freeFormEditText;
	}

	public void updateOption(SurveyOption opt)
	{
		option = opt;
		// Applies a recycled option to the existing views. A missing seek bar or free-form field
		// ends it early; a row with no heading still gets its free-form text updated.
		View seekBarView = findViewById(R.id.RATING_SLIDER);
		if (seekBarView == null)
			return;
		if (seekBarView instanceof SeekBar)
		{
			// When the progress actually changes, setProgress fires the change listener, which
			// rewrites the value label and its position from the new option; applyValue() is not
			// called, so the weight, flags and callback are left alone.
			int value = (int) option.getWeight();
			int progress = value - option.getIndex();
			((SeekBar) seekBarView).setProgress(progress);
		}

                View optionLabel = findViewById(R.id.RATING_SLIDER_LABEL);
                if (optionLabel instanceof TextView)
                {
                        ((TextView) optionLabel).setText(option.getText());
                }

		View freeformTextView = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
		if (freeformTextView == null)
			return;
		if (freeformTextView instanceof EditText)
		{
			// An empty alt text leaves the field's current text, which on a recycled row may still
			// belong to the previous option.
			if (!option.getAltText().isEmpty())
				((EditText) freeformTextView).setText(option.getAltText());
		}

	}

	/**
	 * Tags the inner layout rather than this row, so the ViewHolder tag the adapter keeps on the
	 * row is not overwritten.
	 */
	public void setIndex(int index)
	{
		optionsLayout.setTag(Integer.valueOf(index));
	}
}
