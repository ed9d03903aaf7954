/*
 * Feeds one row per grade of a trivia question to a list, reusing recycled BKLeaderboardOptionsRow
 * views and rebinding each with its answer and position.
 */
package com.quadavan.activity.trivia.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.trivia.pojos.TriviaAnswer;
import com.quadavan.activity.trivia.pojos.TriviaQuestion;

import java.util.ArrayList;

public class LeaderboardOptionsAdapter extends BaseAdapter {

	private int count = 0;
	private ArrayList<TriviaAnswer> options;
	private TriviaQuestion trivia;

	public LeaderboardOptionsAdapter(final TriviaQuestion trivia) {
		this.trivia = trivia;
		options = trivia.getGrades().getGrades();
		// The count is fixed here, so grades added to the list later are not shown by this
		// adapter.
		count = options.size();
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object getItem(final int position) {
		// Returns the position itself, not the answer.
		return position;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {
		BKLeaderboardOptionsRow row;
		final TriviaAnswer option = options.get(position);

		if (convertView == null) {
			row = new BKLeaderboardOptionsRow(parent.getContext(), trivia, option);
		} else {
			// The cast relies on the list holding only rows this adapter created.
			row = (BKLeaderboardOptionsRow) convertView;
		}
		row.bindAnswer(option);
		row.setIndex(position);
		return row;
	}
}
