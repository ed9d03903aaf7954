/*
 * Two enums pair trivia question kinds and result display modes with integer codes; each constant
 * keeps its code and returns it from getValue.
 */
package com.quadavan.activity.trivia;

public class TriviaTypes {
	public enum QuestionType {
		  Q_SINGLE_SELECTION_WITHOUT_FREE_FORM(3), Q_IMAGE_BASED_QUESTION(12), Q_ANSWER_CONTAINS_IMAGE(13), Q_IMAGE_IN_BOTH_QUESTION_AND_ANSWER(14);

		    private final int value;

			private QuestionType(int value) {
		        this.value = value;
		    }
			
			/**
			 * Scans all constants and returns the name of the one with a matching code, not the
			 * constant itself; 12 gives Q_IMAGE_BASED_QUESTION, and an unlisted code such as 4
			 * gives null.
			 */
			public static String fromValue(int value){
				for(QuestionType type : QuestionType.values()){
					if(value == type.getValue()){
						return type.name();
					}
				}
				return null;
			}
			public int getValue() {
		        return value;
		    }

	}
	public enum DisplayType {
		  tabular_form(0), bar_graph(1), pie_chart(2);

		    private final int value;

		    private DisplayType(int value) {
		        this.value = value;
		    }

		    public int getValue() {
		        return value;
		    }

	}
}
