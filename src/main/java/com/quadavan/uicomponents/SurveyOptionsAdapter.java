/*
 * Supplies a list view with one row per option of a survey question and keeps the question's
 * answered flag current. selectOption reads the option's exclusive flag as its new state:
 * single-selection questions clear every other option, other types keep a running count. In both
 * cases the list is refreshed and the callback told. For free-form question types, only the last
 * row shows a text input.
 */
package com.quadavan.uicomponents;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.quadavan.activity.survey.QuestionTypes;
import com.quadavan.activity.survey.pojos.Survey;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.survey.views.BKSurveyOptionsResponseRow;
import com.quadavan.callback.OptionSelectedCallback;
import com.quadavan.utils.BKUtilLogger;

public class SurveyOptionsAdapter extends BaseAdapter implements View.OnClickListener {
	private final SurveyQuestion question;
	private final OptionSelectedCallback callback;
	private final Survey survey;
	private int optionCount = 0;
	private int selectedIndex = -1;
	private boolean showLastRow = false;
	/**
	 * Counts chosen options for multi-selection questions; it starts at zero, so options already
	 * exclusive when the adapter is built are not counted.
	 */
	private int selectedCount = 0;
	private int lastIndex = 0;

	public SurveyOptionsAdapter(SurveyQuestion question, OptionSelectedCallback callback, Survey survey) {
		this.question = question;
		this.question.getOptions();
		// The count is fixed here, so options added or removed later are not reflected in
		// getCount.
		this.optionCount = this.question.getOptions().size();

		this.callback = callback;
		this.survey = survey;
		showLastRow = QuestionTypes.isFreeFormType(question.getType());
		boolean singleSelect = QuestionTypes.isSingleSelectionType(question.getType());
	}

	@Override
	public int getCount() {
		return optionCount;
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
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OptionViewHolder holder;
		SurveyOption option = question.getOptions().get(position);
		if (convertView == null) {
			holder = new OptionViewHolder();
			BKSurveyOptionsResponseRow view = new BKSurveyOptionsResponseRow(parent.getContext(), this, question,
					option, callback, survey);
			view.setOnClickListener(this);
			convertView = view;
			convertView.setTag(holder);
		} else {
			holder = (OptionViewHolder) convertView.getTag();
		}
		((BKSurveyOptionsResponseRow) convertView).bind(option);
		((BKSurveyOptionsResponseRow) convertView).setIndex(position);
		((BKSurveyOptionsResponseRow) convertView).setFreeFormVisible(option.isExclusive());
		// Every row, recycled ones included, has its input visibility set again here. For
		// free-form types only position optionCount - 1 shows it; with 4 options, only position 3.
		if (showLastRow) {
			if (position == getCount() - 1) {
				((BKSurveyOptionsResponseRow) convertView).setInputVisibility(View.VISIBLE);
			} else {
				((BKSurveyOptionsResponseRow) convertView).setInputVisibility(View.GONE);
			}
		} else {
			((BKSurveyOptionsResponseRow) convertView).setInputVisibility(View.GONE);
		}

		return convertView;
	}

	public class OptionViewHolder {

	}

	@Override
	public void onClick(View v) {

	}

	public void selectOption(SurveyOption option) {
		if (QuestionTypes.isSingleSelectionType(question.getType())) {
			for (int i = 0; i < question.getOptions().size(); i++) {
				// Compares by identity, so only the passed instance keeps its flag.
				if (!(question.getOptions().get(i) == option)) {
					question.getOptions().get(i).setExclusive(false);
				}
			}
			notifyDataSetChanged();
			// The question counts as answered only if the chosen option ended up selected, so
			// deselecting it leaves the question unanswered.
			question.setAnswered(option.isExclusive());
			BKUtilLogger.showInfoLog("bk_test", "question answered:" + question.isAnswered() + " index:");
		} else {
			notifyDataSetChanged();
			// Each call moves the count one step toward the option's new flag; two selections then
			// one deselection leave 1, so the question stays answered.
			if (option.isExclusive()) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			question.setAnswered(selectedCount > 0);
		}
		callback.onResponseReceived();
	}
}
