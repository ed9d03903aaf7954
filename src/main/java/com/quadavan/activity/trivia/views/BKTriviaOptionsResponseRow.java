/*
 * Builds one selectable row for a text trivia answer. A vertical container holds a clickable
 * layout, which wraps a relative layout with the option text on the start side, a non-clickable
 * checkbox on the end side, and a one-pixel separator below. A tap anywhere on the row flips the
 * bound option's checked flag and passes the option to TriviaOptionsAdapter.selectOption, unless
 * the adapter's question is locked. The adapter rebinds recycled rows through bindOption and
 * setIndex. It then calls refreshBackground for a locked question or clearBackground otherwise.
 */
package com.quadavan.activity.trivia.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavan.AppState;
import com.quadavan.BKUIPrefComponents;
import com.quadavan.R;
import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activitymanager.BKActivityTypes;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;
import com.quadavan.utils.BKUtilLogger;
import com.quadavan.utils.CheckBoxDrawableFactory;

@SuppressWarnings("deprecation")
public class BKTriviaOptionsResponseRow extends LinearLayout {

	private CheckBox checkBox;
	private final TriviaOptionsAdapter adapter;
	private final ScreenDimensions sizeHelper;
	private TextView optionText;
	/**
	 * Replaced by bindOption when the adapter recycles this row. The click listener reads this
	 * field at click time, so a tap acts on the option currently bound rather than the one passed
	 * to the constructor.
	 */
	private TriviaOption option;
	private final TriviaQuestion trivia;
	/**
	 * Inner row that refreshBackground colours; it is created in getOptionsRow.
	 */
	private RelativeLayout rowLayout;
	/**
	 * Outermost child of this view; it carries the position tag and is the view clearBackground
	 * resets.
	 */
	private LinearLayout container;

	public BKTriviaOptionsResponseRow(final Context context, final TriviaOptionsAdapter adapter,
			final TriviaOption option, final TriviaQuestion trivia) {
		super(context);
		this.adapter = adapter;
		this.option = option;
		this.trivia = trivia;
		sizeHelper = new ScreenDimensions(context);
		// createContainer builds the whole subtree and assigns checkBox, optionText and rowLayout,
		// so those fields stay null until this call returns.
		addView(createContainer());
	}

	/**
	 * A checked option gets the colour parsed from getWrongAnswerFontColor, and a selected one
	 * gets the colour parsed from getTitle. The selected check runs second, so it wins when both
	 * apply, as when the user checked the option marked selected. Color.parseColor throws
	 * IllegalArgumentException for a string it cannot parse.
	 */
	public void refreshBackground() {
		boolean isUpdated = false;
		if (option.isChecked()) {
			rowLayout.setBackgroundColor(Color.parseColor(trivia.getWrongAnswerFontColor()));
			isUpdated = true;
		}
		if (option.isSelected()) {
			rowLayout.setBackgroundColor(Color.parseColor(trivia.getTitle()));
			isUpdated = true;
		}
		if (!isUpdated) {
			rowLayout.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * Only the checkbox state and the text change here; the adapter sets backgrounds separately
	 * after binding.
	 */
	public void bindOption(final TriviaOption option) {
		this.option = option;
		checkBox.setChecked(this.option.isChecked());
		optionText.setText(this.option.text);
	}

	/**
	 * Acts on the outer container; the colour from refreshBackground sits on the inner rowLayout.
	 */
	public void clearBackground() {
		container.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * Stores the adapter position as the container's tag.
	 */
	public void setIndex(final int index) {
		container.setTag(index);
	}

	public LinearLayout createContainer() {
		container = new LinearLayout(getContext());
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setLayoutParams(params);
		container.addView(createClickableLayout());
		return container;
	}

	public LinearLayout createClickableLayout() {
		final LinearLayout parentLayout = new LinearLayout(getContext());
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		final LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		parentLayout.addView(getOptionsRow());
		parentLayout.setLayoutParams(params);
		parentLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Answers can no longer be changed once the question is locked
				if (!adapter.getQuestion().isLocked()) {
					BKUtilLogger.showDebugLog("bk_test", " checkbox isChecked after click ==" + !option.isChecked());
					// This toggles, so a second tap on the same option unchecks it. selectOption
					// then unchecks the others and calls notifyDataSetChanged, which rebinds each
					// visible row's checkbox from its option.
					option.setChecked(!option.isChecked());
					adapter.selectOption(option);
				}
			}
		});
		return parentLayout;
	}

	private StateListDrawable createCheckBoxDrawable() {
		return CheckBoxDrawableFactory.createCheckBoxDrawable(getContext(), false, BKActivityTypes.ACTIVITY_TRIVIA);

	}

	public View getOptionsRow() {
		LayoutParams layoutParams = null;
		final LinearLayout parentLayout = new LinearLayout(getContext());
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		parentLayout.setLayoutParams(layoutParams);
		final float scale = getResources().getDisplayMetrics().density;
		rowLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		// Padding is in raw pixels, not scaled by density; reward users get 25 px top and bottom
		// instead of 20.
		if (trivia.isRewardUser()) {
			rowLayout.setPadding(10, 25, 10, 25);
		} else {
			rowLayout.setPadding(10, 20, 10, 20);
		}
		rowLayout.setLayoutParams(relativeParams);
		// The START and END rules exist only from API 17 (JELLY_BEAN_MR1). Older releases fall
		// back to RIGHT and LEFT, which match them in left-to-right layouts.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_END);
		} else {
			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		}
		relativeParams.setMargins(10, 0, 10, 0);
		checkBox = new CheckBox(getContext());
		// A fixed id is needed so the text's LEFT_OF rule below can refer to the checkbox.
		checkBox.setId(R.id.SURVEY_OPTION_CHECKBOX);
		// The box is not clickable, so taps on it fall through to the parent's click listener, and
		// its checked state comes only from the option model.
		checkBox.setClickable(false);
		checkBox.setLayoutParams(relativeParams);
		checkBox.setGravity(Gravity.CENTER);
		checkBox.setChecked(option.isChecked());
		// Extra start padding is getStartPaddingDp scaled by density; for example, 2 dp at
		// density 2.0 gives int(4.8) = 4 extra pixels.
		checkBox.setPadding(sizeHelper.getInnerSpacing() + (int) (sizeHelper.getStartPaddingDp() * scale + 0.8f),
				sizeHelper.getInnerSpacing(), sizeHelper.getInnerSpacing(), sizeHelper.getInnerSpacing());
		checkBox.setTextColor(Color.BLACK);
		checkBox.setButtonDrawable(createCheckBoxDrawable());
		optionText = new TextViewOpenSansRegular(getContext());
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_START);
		} else {
			relativeParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			relativeParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		// Bounded by the parent's start edge and the checkbox, so long text never runs under the
		// box; it wraps up to three lines before the end ellipsis.
		relativeParams.addRule(RelativeLayout.LEFT_OF, checkBox.getId());
		relativeParams.setMargins(10, 0, 10, 0);
		optionText.setLayoutParams(relativeParams);
		optionText.setPadding(sizeHelper.getInnerSpacing() + (int) (sizeHelper.getStartPaddingDp() * scale + 0.8f),
				sizeHelper.getInnerSpacing(), sizeHelper.getInnerSpacing(), sizeHelper.getInnerSpacing());

		optionText.setTextSize(new ScreenDimensions(getContext()).getTitleTextSize());
		final Typeface onDemandTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/OpenSans-Regular.ttf");
		optionText.setTypeface(onDemandTypeface);
		optionText.setMaxLines(3);
		optionText.setEllipsize(TextUtils.TruncateAt.END);
		optionText.setGravity(Gravity.CENTER_VERTICAL);
		optionText.setTextColor(Color.parseColor("#000000"));
		// Runs after the defaults above, so any property the preferences set replaces them.
		// Without preferences the defaults stay and an error is logged.
		if (AppState.getInstance().uiPreferences != null) {
			AppState.getInstance().uiPreferences.setPreferencesForTextView(optionText, BKActivityTypes.ACTIVITY_TRIVIA,
					BKUIPrefComponents.BKActivityTextViewTypes.BKACTIVITY_QUESTION_OPTION_TV);
		} else {
			BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : BKACTIVITY_QUESTION_OPTION_TV");
		}


		rowLayout.addView(checkBox);
		rowLayout.addView(optionText);
		parentLayout.addView(rowLayout);


		final View separatorView = new View(getContext());
		// One pixel high and full width, drawn under the option row.
		LayoutParams separatorViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		separatorView.setLayoutParams(separatorViewLayoutParams);
		separatorView.setBackgroundColor(Color.parseColor("#AAAAAA"));
		if (AppState.getInstance().uiPreferences != null)
			{
				AppState.getInstance().uiPreferences.setPreferencesForOptionsSeparatorView(separatorView, BKActivityTypes.ACTIVITY_TRIVIA);
			}
			else
			{
				BKUtilLogger.showErrorLog("bk_test", "Can't apply UI customization : Survey options separator - bg color.");
			}
		parentLayout.addView(separatorView);


		return parentLayout;
	}
}
