/*
 * Supplies one rating row per option of a survey question, creating a row when no view is offered
 * for reuse and otherwise rebinding the recycled row. The row instance is kept in a holder stored
 * as the view's tag, so a recycled row is reached without a cast.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.survey.views.BKSurveyRatingResponseRow;
import com.quadavan.callback.OptionSelectedCallback;

public class SurveyRatingAdapter extends BaseAdapter {
	private static final class RatingViewHolder {
		BKSurveyRatingResponseRow row;
	}
	private final SurveyQuestion question;
	private final OptionSelectedCallback callback;

	public SurveyRatingAdapter(SurveyQuestion question, OptionSelectedCallback callback) {
		this.question = question;
		this.callback = callback;
	}

	@Override
	public int getCount() {
		// The count is read from the question on each call, so changes to its option list appear
		// once the list is refreshed.
		return question.getOptions().size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RatingViewHolder holder;

		parent.isShown();
		SurveyOption option = question.getOptions().get(position);
		if (convertView == null) {
			convertView = new BKSurveyRatingResponseRow(parent.getContext(), question, option,
					callback);
			holder = new RatingViewHolder();
			holder.row = (BKSurveyRatingResponseRow) convertView;
			convertView.setTag(holder);
		} else {
			holder = (RatingViewHolder) convertView.getTag();
		}
		// A recycled row was built with another option, so it is rebound to this option and
		// position before display.
		holder.row.setOption(option);
		holder.row.setIndex(position);
		return convertView;
	}
}
