/*
 * Supplies the answer rows for one trivia question and enforces a single checked answer. getView
 * builds an image row for types whose answers contain images and a text row otherwise, then binds
 * the option at that position. It shows result colours only when the question is locked. A row's
 * tap calls selectOption, which updates checked, selected, answered, completed and score on the
 * shared model objects, redraws the rows and notifies the callback. reset locks the question once
 * it is answered.
 */
package com.quadavan.activity.trivia.views;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.trivia.TriviaTypes;
import com.quadavan.activity.trivia.pojos.TriviaOption;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;
import com.quadavan.activity.trivia.pojos.TriviaSlide;
import com.quadavan.activitymanager.ActivityController;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.core.log.CoreLogger;
import com.quadavan.utils.BKUtilLogger;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressWarnings("unchecked")
public class TriviaOptionsAdapter extends BaseAdapter {

	/**
	 * Taken from the option list size at construction and not updated later.
	 */
	private int count;
	private final TriviaSlide question;
	private final OptionSelectedCallback callback;
	private int selectedIndex = -1;
	private final TriviaQuestion trivia;
	/**
	 * Image map from the trivia, handed to each image row on bind.
	 */
	private HashMap<String, Bitmap> bitmaps;
	private final ActivityController activityController;
	
	public TriviaOptionsAdapter(final TriviaSlide question, final OptionSelectedCallback callback,
			final TriviaQuestion trivia, final ActivityController activityController) {
		this.question = question;
		count = question.getTriviaOptions().size();
		this.callback = callback;
		this.trivia = trivia;
		bitmaps = trivia.getImageDictionary();
		this.activityController = activityController;
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(final int position) {
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	/**
	 * Every position reports the question's own type, so all rows in one grid are the same kind
	 * and a recycled view is cast to that kind.
	 */
	@Override
	public int getItemViewType(final int position) {
		return question.getTriviaType().getValue();
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		BKTriviaOptionsResponseRow row = null;
		BKTriviaOptionsResponseImageRow imageRow = null;
		final TriviaOption option = question.getTriviaOptions().get(position);
		View view = convertView;
		// A new row is built only when there is no recycled view; the binding below runs in both
		// cases.
		if (view == null) {
			if ((getItemViewType(position) == TriviaTypes.QuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue())
					|| (getItemViewType(position) == TriviaTypes.QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER
							.getValue())) {
				imageRow = new BKTriviaOptionsResponseImageRow(parent.getContext(), this, question, option, trivia, activityController);
				view = imageRow;
			} else {
				row = new BKTriviaOptionsResponseRow(parent.getContext(), this, option, trivia);
				view = row;
			}
		}
		CoreLogger.log("position : " + position + ", getItemViewType(position) : " + getItemViewType(position));
		if ((getItemViewType(position) == TriviaTypes.QuestionType.Q_ANSWER_CONTAINS_IMAGE.getValue())
				|| (getItemViewType(position) == TriviaTypes.QuestionType.Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER
						.getValue())) {
			imageRow = (BKTriviaOptionsResponseImageRow) view;
			imageRow.bindOption(option, bitmaps);
			imageRow.setIndex(position);
			// Locked questions show result colours. Otherwise the row returns to its plain look,
			// since a recycled view may have been painted for another option.
			if (question.isLocked()) {
				imageRow.updateBackground();
			} else {
				imageRow.recycle();
			}
		} else {
			row = (BKTriviaOptionsResponseRow) view;
			row.bindOption(option);
			row.setIndex(position);
			if (question.isLocked()) {
				row.refreshBackground();
			} else {
				row.clearBackground();
			}
		}

		return view;
	}

	public TriviaSlide getQuestion() {
		return question;
	}

	/**
	 * Called by a row after it toggled option's checked flag, so option already holds the new
	 * state. Example: A is correct for 5 points, B is correct for 10, and C is wrong. Checking C
	 * unchecks A and B, sets answered, clears completed, sets the score to C's points and marks B
	 * selected. Once the question is locked, C shows the checked colour and B the selected one.
	 */
	public void selectOption(final TriviaOption option) {
		final ArrayList<TriviaOption> options = question.getTriviaOptions();
		// Only one option can be checked at a time
		for (int i = 0; i < options.size(); i++) {
			final TriviaOption other = options.get(i);
			if (option == other) {
				continue;
			}
			other.setChecked(false);
		}
		// Unchecking the chosen option sets answered back to false.
		question.setAnswered(option.isChecked());

		// Find the correct option with the most points
		int correctIndex = -1;
		// Ties in points keep the first correct option found. If no option is correct,
		// correctIndex stays -1 and no option is highlighted.
		for (int i = 0; i < options.size(); i++) {
			TriviaOption candidate = options.get(i);
			// Every option's selected flag is cleared here, so at most the one correct option
			// marked below stays selected.
			candidate.setSelected(false);
			if (candidate.isCorrect()) {
				if (correctIndex == -1) {
					correctIndex = i;
				} else {
					if (candidate.getPoints() > options.get(correctIndex).getPoints()) {
						correctIndex = i;
					}
				}
			}
		}
		if (option.isChecked() && option.isCorrect()) {
			question.setCompleted(true);
		} else {
			question.setCompleted(false);
		}
		// The score is the chosen option's points even when this tap unchecked it.
		trivia.setScore(option.getPoints());
		if (correctIndex != -1) {
			// The correct option stays marked only while the chosen option is checked.
			options.get(correctIndex).setSelected(option.isChecked());
		}

		// Requests a redraw so every row rebinds its checkbox from the updated options.
		notifyDataSetChanged();
		BKUtilLogger.showInfoLog("bk_test", "question answered:" + question.isAnswered() + " index:");
		callback.onResponseReceived();
	}

	public void reset() {
		// Locks only an answered question; an unanswered one is set unlocked. Row taps are ignored
		// while the question is locked.
		question.setLocked(question.isAnswered());
		notifyDataSetChanged();
	}

}
