package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The grades of a trivia, one TriviaAnswer per grade: text is the grade name, score and position
 * the inclusive score range, explanation the reward and rank how many users got it.
 */
@SuppressWarnings("serial")
public class TriviaGrades implements Serializable {
	/**
	 * Starts empty rather than null, but setGrades stores whatever list it is given.
	 */
	private ArrayList<TriviaAnswer> grades = new ArrayList<TriviaAnswer>();

	public ArrayList<TriviaAnswer> getGrades() {
		return grades;
	}

	public void setGrades(ArrayList<TriviaAnswer> grades) {
		this.grades = grades;
	}
}
