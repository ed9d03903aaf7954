/*
 * Keeps survey model objects in step with an edit field: after each edit the trimmed text sets
 * whether a text-type question is answered, then, by the input type given at construction, is
 * stored as the option's alternate text or as the question's title.
 */
package com.quadavan.uicomponents;

import android.text.Editable;
import android.text.TextWatcher;

import com.quadavan.activity.survey.SurveyTypes;
import com.quadavan.activity.survey.pojos.SurveyOption;
import com.quadavan.activity.survey.pojos.SurveyQuestion;

public class AnswerTextWatcher implements TextWatcher {
	private final SurveyOption option;
	private final SurveyQuestion question;
	private final int inputType;

	public AnswerTextWatcher(SurveyQuestion question, SurveyOption option,
							 int inputType) {
		this.option = option;
		this.question = question;
		this.inputType = inputType;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString().trim();
		// Only text-type questions take their answered flag from the field; input of only spaces
		// trims to empty and so counts as unanswered.
		if (question != null && question.getType() == SurveyTypes.QuestionType.Q_TEXT) {
			if (str.length() > 0) {
				question.setAnswered(true);
			} else {
				question.setAnswered(false);
			}
		}
		// 1 writes the option's own text; 2 and 3 write the question's text
		switch (inputType) {
			// Input types other than 1, 2 and 3 store no text, leaving only the answered flag
			// updated above.
			case 1:
				option.setAltText(str);
				break;
			case 2:
				if (question != null) {
					question.setTitle(str);
				}
				break;
			case 3:
				if (question != null) {
					question.setTitle(str);
				}
				break;
		}
	}
}
