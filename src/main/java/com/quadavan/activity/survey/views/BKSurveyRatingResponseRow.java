/*
 * Builds one rating row of a survey question and keeps the option and question models in step with
 * it. buildLayout stacks an optional label and a scroll area holding a star or emoji bar, an
 * optional free-form field, a hidden skip field and, for the two multi-option question types, a
 * separator. Moving the bar writes the weight into the option, updates the checked and answered
 * flags and calls the callback. setOption rebinds the same row to another option by finding its
 * parts through their view ids. The skip field shows only while the question is skippable and the
 * rating is at most question.duration.
 */
package com.quadavan.activity.survey.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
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
import com.quadavan.uicomponents.BKUIAbsRatingBar;
import com.quadavan.uicomponents.BKUIEmojiBar;
import com.quadavan.uicomponents.BKUIRatingBar;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.List;

public class BKSurveyRatingResponseRow extends LinearLayout {

	/**
	 * Each of these is set only by createFreeFormText or createSkipText, so it stays null on a row
	 * where that field was never built, or has not been built yet.
	 */
	private EditText freeFormText, skipText;
	private final SurveyQuestion question;
	private LinearLayout rootLayout;
	/**
	 * Not final because setOption rebinds it. The rating listener reads this field when a change
	 * happens, so after a rebind the weight is written to the new option.
	 */
	private SurveyOption option;
	private final OptionSelectedCallback callback;

	public BKSurveyRatingResponseRow(Context context, SurveyQuestion question, SurveyOption option,
			OptionSelectedCallback callback) {
		super(context);
		this.option = option;
		this.question = question;
		this.callback = callback;
		addView(buildLayout());

	}

	/**
	 * Rebinds the row to another option. It stops at a missing rating bar or free-form field; a row
	 * without a label still gets its free-form text updated.
	 */
	public void setOption(SurveyOption option) {
		this.option = option;
		View ratingBar = findViewById(R.id.RATING_BAR);
		if (ratingBar == null) {
			return;
		}

		if (ratingBar instanceof BKUIAbsRatingBar) {
			float rating = option.getWeight();
			// The tag is the option's position in the question's list, or -1 if the list does not
			// contain it. This matches what createRatingBar sets.
			ratingBar.setTag(question.getOptions().indexOf(option));
			((BKUIAbsRatingBar) ratingBar).setRating(rating);
			// The cast drops any fraction, so a weight of 2.5 is compared with question.duration
			// as 2.
			setSkipSurveyVisibility((int) rating);
		}

		View label = findViewById(R.id.RATING_LABEL);
		if (label instanceof TextView) {
			((TextView) label).setText(option.getText());
		}

		View freeForm = findViewById(R.id.SURVEY_FREE_FORM_TEXT);
		if (freeForm == null) {
			return;
		}
		if (freeForm instanceof EditText) {
			if (!option.getAltText().isEmpty()) {
				((EditText) freeForm).setText(option.getAltText());
			}
		}

	}

	/**
	 * Does nothing while skipText is null. Example: for a skippable question with duration 2, a
	 * rating of 1 or 2 shows the skip field and 3 hides it. A question that is not skippable
	 * always hides it.
	 */
	private void setSkipSurveyVisibility(int rating) {
		if (skipText != null) {
			if (question.isSkippable() && rating <= question.duration) {
				skipText.setVisibility(VISIBLE);
			} else {
				skipText.setVisibility(GONE);
			}
		}
	}

	public LinearLayout buildLayout() {
		Context context = getContext();
		rootLayout = new LinearLayout(context);
		LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setGravity(Gravity.CENTER_VERTICAL);
		rootLayout.setPadding(0, ScreenDimensions.getDensityDimension(context), 0,
				ScreenDimensions.getDensityDimension(context));

		// The label, and with it the RATING_LABEL id, exists only when the option has text.
		// Without it setOption skips the label and still updates the free-form field.
		if (!TextUtils.isEmpty(option.getText())) {
			rootLayout.addView(createLabel());
		}

		// The bar and the fields below it go into a ScrollView, so they can scroll when the row
		// has less room than they need.
		ScrollView rootContainer = new ScrollView(context);
		rootContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		rootLayout.addView(rootContainer);

		LinearLayout ratingContainer = new LinearLayout(context);
		LayoutParams ratingContainerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		ratingContainer.setOrientation(LinearLayout.VERTICAL);
		ratingContainer.setGravity(Gravity.CENTER_VERTICAL);
		ratingContainer.setPadding(0, ScreenDimensions.getDensityDimension(context), 0,
				ScreenDimensions.getDensityDimension(context));
		ratingContainer.setLayoutParams(ratingContainerLayoutParams);
		rootContainer.addView(ratingContainer);

		// createRatingBar runs before createSkipText, so its call to setSkipSurveyVisibility finds
		// skipText null. The skip field keeps the GONE state from createSkipText until the rating
		// changes or setOption runs.
		ratingContainer.addView(createRatingBar());
		// The free-form field exists only for visible options; setVisibility below does nothing on
		// a row without one.
		if (option.isVisible()) {
			ratingContainer.addView(createFreeFormText());
		}
		ratingContainer.addView(createSkipText());

		// separator
		BKHorizontalLine lineView = new BKHorizontalLine(context);
		LayoutParams lineViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lineViewParams.setMargins(10, 15, 10, 10);
		lineView.setLayoutParams(lineViewParams);
		lineView.setBackgroundColor(Color.LTGRAY);

		// The preferences are applied to the separator even when the question type below keeps it
		// out of the layout.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(lineView,
					BKActivityTypes.ACTIVITY_SURVEY);
		} else {
			BKUtilLogger
					.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
		}
		// Only the two multi-option question types get the line at the bottom of the rating area.
		if (question.getType() == SurveyTypes.QuestionType.Q_RATING_MULTIPLE
				|| question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_EMOJI)
			ratingContainer.addView(lineView);

		rootLayout.setLayoutParams(rootLayoutParams);
		rootLayout.setOnClickListener(null);

		return rootLayout;

	}

	// Only toggles the free-form text field, not the row itself.
	@Override
	public void setVisibility(int visibility) {
		// A row built without a free-form field has nothing to toggle.
		if (freeFormText != null) {
			freeFormText.setVisibility(visibility);
		}
	}

	public TextView createLabel() {
		LayoutParams labelParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		int marginLR = 15;
		int topMargin = 5;
		int bottomMargin = 10;
		labelParams.setMargins(marginLR, topMargin, marginLR, bottomMargin);
		TextView label = new TextViewOpenSansRegular(getContext());
		ScreenDimensions dimensions = new ScreenDimensions(getContext());
		label.setTextSize(dimensions.getTitleTextSize());
		label.setLayoutParams(labelParams);
		label.setTypeface(Typeface.DEFAULT);
		// Long option text is cut at three lines with a trailing ellipsis. The id set below lets
		// setOption find this label and relabel it.
		label.setMaxLines(3);
		label.setEllipsize(TextUtils.TruncateAt.END);
		label.setTextColor(Color.parseColor("#717171"));

		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(label, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_OPTION_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Cant apply ui customization : Survey option text view");
		}
		label.setText(option.getText());
		label.setId(R.id.RATING_LABEL);
		return label;
	}

	public View createRatingBar() {
		BKUtilLogger.showInfoLog("bk_test", "addSeekBar-BKSurveyRatingResponseRow");
		// The default star's size becomes the target size for every custom star and emoji bitmap
		// scaled below.
		Bitmap selected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_selected_new);
		Bitmap unselected = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_unselected_new);
		int viewHeight = selected.getHeight();
		int viewWidth = selected.getWidth();
		List<Bitmap> selectedList = new ArrayList<Bitmap>();
		List<Bitmap> unselectedList = new ArrayList<Bitmap>();

		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setRatingSelectorResource(selectedList, unselectedList,
					BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_STAR_RATING);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - star rating");
		}

		// Custom stars replace the defaults only when both lists hold at least one bitmap, and
		// only the first bitmap of each list is used.
		if (selectedList.size() > 0 && unselectedList.size() > 0) {

			selected = scaleBitmap(selectedList.get(0), viewWidth, viewHeight);
			unselected = scaleBitmap(unselectedList.get(0), viewWidth, viewHeight);
		} else {
			BKUtilLogger
					.showErrorLog("bk_test",
							"can't apply customization : Survey - star rating : minimum size is 1 for selected and unselected star list");
		}

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER;

		// Five default faces of each kind, kept in the order of the drawables, are used when no
		// full custom set is available.
		List<Bitmap> activeEmoji = loadBitmaps(R.drawable.verybad_smiley_select, R.drawable.bad_smiley_select,
				R.drawable.nuetral_smiley_select, R.drawable.good_smiley_select, R.drawable.verygood_smiley_select);
		List<Bitmap> inActiveEmoji = loadBitmaps(R.drawable.verybad_smiley_defult, R.drawable.bad_smiley_defult,
				R.drawable.nuetral_smiley_defult, R.drawable.good_smiley_defult, R.drawable.verygood_smiley_defult);

		List<Bitmap> customActiveEmoji = new ArrayList<Bitmap>();
		List<Bitmap> customInactiveEmoji = new ArrayList<Bitmap>();

		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setRatingSelectorResource(customActiveEmoji, customInactiveEmoji,
					BKActivityTypes.ACTIVITY_SURVEY, BKUIPrefComponents.BKActivityRatingTypes.BKACTIVITY_EMOJI_RATING);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply customization : Survey - emoji rating");
		}
		// A custom set needs five bitmaps of each kind, and any entries past the fifth are
		// ignored. Example: 6 active and 4 inactive custom bitmaps leave both default lists in
		// place.
		if (customActiveEmoji.size() >= 5 && customInactiveEmoji.size() >= 5) {
			activeEmoji.clear();
			inActiveEmoji.clear();
			for (int i = 0; i < 5; i++) {
				activeEmoji.add(scaleBitmap(customActiveEmoji.get(i), viewWidth, viewHeight));
				inActiveEmoji.add(scaleBitmap(customInactiveEmoji.get(i), viewWidth, viewHeight));
			}
		} else {
			BKUtilLogger
					.showErrorLog("bk_test",
							"can't apply customization : Survey - emoji rating : minimum size is 5 for active and inactive emojis");
		}

		boolean isEmojiRating = false;
		BKUIAbsRatingBar ratingView = null;
		int rating = 0;
		// Emoji bars always start at 0, whatever the option's weight. Star bars start at the
		// weight truncated to an int, so a weight of 3.7 shows 3.
		if (question.getType() == SurveyTypes.QuestionType.Q_EMOJI_RATING
				|| question.getType() == SurveyTypes.QuestionType.Q_MULTIPLE_EMOJI) {
			ratingView = new BKUIEmojiBar(getContext(), activeEmoji, inActiveEmoji);
			rating = (int) toRatingValue(0);
			ratingView.setRating(rating);
			isEmojiRating = true;
		} else {
			rating = (int) option.getWeight();
			ratingView = new BKUIRatingBar(getContext(), selected, unselected);
			ratingView.setRating(rating);
		}
		setSkipSurveyVisibility(rating);
		// The id lets setOption find this bar later. The Integer tag is what the listener checks
		// before handling a multi-option change.
		ratingView.setId(R.id.RATING_BAR);
		ratingView.setTag(question.getOptions().indexOf(option));
		ratingView.setLayoutParams(layoutParams);

		// The flag is copied into a final local so the anonymous listener below can capture it.
		final boolean emojiFlag = isEmojiRating;
		ratingView.setOnRatingBarChangeListener(new BKUIAbsRatingBar.OnRatingChangeListener() {
			@Override
			public void onRatingChanged(BKUIAbsRatingBar ratingBar, float rating, boolean fromUser) {

				// For emoji bars the rating goes through toRatingValue, which truncates it to a
				// whole number stored as a float. Star ratings are stored exactly as received.
				option.setWeight(emojiFlag ? toRatingValue((int) rating) : rating);
				setSkipSurveyVisibility((int) option.getWeight());

				// For single-option types, the question counts as answered, and the option as
				// checked, exactly when this rating is above 0. The callback runs in both cases.
				if (question.getType() == SurveyTypes.QuestionType.Q_RATING
						|| question.getType() == SurveyTypes.QuestionType.Q_EMOJI_RATING) {
					if (rating > 0.0f) {
						option.setChecked(true);
						question.setAnswered(true);
						callback.onResponseReceived();
					} else {
						question.setAnswered(false);
						option.setChecked(false);
						callback.onResponseReceived();
					}
				} else {
					// For multi-option types, this option is checked when its rating is above 0,
					// and the question counts as answered if any option in its list is checked.
					// Example: ratings 0, 4, 0 give answered; setting the 4 back to 0 gives not
					// answered. Nothing happens unless the tag is an Integer.
					Object rowIndexTag = ratingBar.getTag();
					if (rowIndexTag instanceof Integer) {
						@SuppressWarnings("unused")
						int index = (Integer) rowIndexTag;
						option.setChecked(rating > 0.0f ? true : false);
						boolean anyOptionChecked = false;
						List<SurveyOption> options = question.getOptions();
						for (SurveyOption questionOption : options) {
							anyOptionChecked |= questionOption.isChecked();
						}
						question.setAnswered(anyOptionChecked);
						callback.onResponseReceived();
					}
				}

			}
		});

		return ratingView;
	}

	private List<Bitmap> loadBitmaps(int... ids) {
		List<Bitmap> list = new ArrayList<Bitmap>();
		for (int id : ids) {
			list.add(BitmapFactory.decodeResource(getContext().getResources(), id));
		}
		return list;
	}

	private View createFreeFormText() {

		// The field's height is the touch-target size and its top margin is the separator size,
		// both read from fresh ScreenDimensions.
		int fieldHeight = new ScreenDimensions(getContext()).getTouchTargetSize();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, fieldHeight);
		layoutParams.setMargins(5, new ScreenDimensions(getContext()).getSeparatorSize(), 5, 10);
		freeFormText = new EditTextOpenSansRegular(getContext());

		freeFormText.setBackgroundResource(R.drawable.rounded_corners_edittext);
		// The hint shows the option's identifier. Typed text is reported through an
		// AnswerTextWatcher bound to the question.
		freeFormText.setHint(option.getIdentifier());
		freeFormText.setTextSize(new ScreenDimensions(getContext()).getHeaderTextSize());
		freeFormText.setId(R.id.SURVEY_FREE_FORM_TEXT);
		freeFormText.setGravity(Gravity.TOP | Gravity.START);
		freeFormText.setCursorVisible(true);
		AnswerTextWatcher textWatcher = new AnswerTextWatcher(question, null, 2);
		freeFormText.addTextChangedListener(textWatcher);
		freeFormText.setLayoutParams(layoutParams);
		freeFormText.setHintTextColor(Color.parseColor("#B1B1B1"));
		freeFormText.setTextColor(Color.parseColor("#717171"));
		freeFormText.setPadding(10, 10, 0, 0);

		// The preferences run after the defaults above, so anything they set replaces those
		// defaults.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForEditText(freeFormText, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_EDIT_TEXT);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
		}
		return freeFormText;
	}

	private View createSkipText() {

		int fieldHeight = new ScreenDimensions(getContext()).getTouchTargetSize();
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, fieldHeight);
		// 24 dp converted to pixels is used for the side and bottom margins, while the top margin
		// is the separator size.
		int padding = (int) DisplayUtils.dpToPx(24, getContext());
		layoutParams.setMargins(padding, new ScreenDimensions(getContext()).getSeparatorSize(), padding, padding);
		skipText = new EditTextOpenSansRegular(getContext());
		skipText.setBackgroundResource(R.drawable.rounded_corners_edittext);
		skipText.setTextSize(new ScreenDimensions(getContext()).getHeaderTextSize());
		skipText.setId(R.id.SURVEY_FREE_FORM_SKIP_TEXT);
		skipText.setGravity(Gravity.TOP | Gravity.START);
		skipText.setCursorVisible(true);
		AnswerTextWatcher textWatcher = new AnswerTextWatcher(question, null, 3);
		skipText.addTextChangedListener(textWatcher);
		skipText.setLayoutParams(layoutParams);
		// The hint is the question's prompt. The field starts GONE, and only
		// setSkipSurveyVisibility makes it visible.
		skipText.setHint(question.getPrompt());
		skipText.setHintTextColor(Color.parseColor("#B1B1B1"));
		skipText.setTextColor(Color.parseColor("#717171"));
		skipText.setPadding(10, 10, 0, 0);

		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForEditText(skipText, BKActivityTypes.ACTIVITY_SURVEY,
					BKUIPrefComponents.BKActivityEditTextTypes.BKACTIVITY_SURVEY_SKIP_EDIT_TEXT);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "can't apply UI customization : Survey Edit text view");
		}

		skipText.setVisibility(GONE);
		return skipText;
	}

	/**
	 * Returns the input unchanged unless a wanted side is smaller than the bitmap's opposite side.
	 * In that case both wanted sides are multiplied by wantedHeight / wantedWidth. Example: a
	 * wanted size of 40 by 50 gives a scale of 1.25 and an output of 50 by 62.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
		Bitmap output = null;

		if (wantedWidth < bitmap.getHeight() || wantedHeight < bitmap.getWidth()) {
			float scale = ((float) wantedHeight) / wantedWidth;

			int scaledWidth = (int) (wantedWidth * scale);
			int scaledHeight = (int) (wantedHeight * scale);

			output = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		} else {
			output = bitmap;
		}
		return output;
	}

	/**
	 * Tags the root layout with the row index. This tag is separate from the rating bar's tag,
	 * which holds the option's list position.
	 */
	public void setIndex(int index) {
		rootLayout.setTag(index);
	}

	private float toRatingValue(int rating) {
		return (float) rating;
	}
}
