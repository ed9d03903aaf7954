/*
 * Supplies a BKSurveySliderResponseRow for each option of the question to a list view. A new row
 * is built only when no view is offered for reuse; new and reused rows alike then get the current
 * option through updateOption() and their position through setIndex().
 */
package com.quadavan.activity.survey.views;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.callback.OptionSelectedCallback;

public class SurveySliderAdapter extends BaseAdapter {

	private int itemCount = 0;
	private final SurveyQuestion question;
	private final OptionSelectedCallback callback;

	public SurveySliderAdapter(SurveyQuestion question,OptionSelectedCallback callback) {
		this.question = question;
		question.getOptions();
		// The count is read once here, so options added or removed later do not change getCount().
		itemCount = question.getOptions().size();
		this.callback = callback;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as an Integer, not the SurveyOption.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SurveyOption option = question.getOptions().get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = new BKSurveySliderResponseRow(parent.getContext(),
					question, option, callback);
			holder = new ViewHolder();
			holder.row = (BKSurveySliderResponseRow) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.row.updateOption(option);
		holder.row.setIndex(position);
		return convertView;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	private static final class ViewHolder {
		BKSurveySliderResponseRow row;
	}

}
