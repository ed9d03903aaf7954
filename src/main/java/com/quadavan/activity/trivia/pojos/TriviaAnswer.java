package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TriviaAnswer implements Serializable {
	private String text;
	private Integer score;
	private Integer position;
	private String imageUrl;
	private String explanation;
	private Integer grade;
	
	public TriviaAnswer(){
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getPosition() {
		return position;
	}
	public void setPosition(Integer position) {
		this.position = position;
	}
	public void setImage(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public String getExplanation() {
		return explanation;
	}
	public void setExplanation(String explanation) {
		this.explanation = explanation;
	}
	/**
	 * Rank is held in the grade field; getRank and setRank are its only accessors.
	 */
	public Integer getRank() {
		return grade;
	}
	public void setRank(Integer rank) {
		this.grade = rank;
	}
	
	/**
	 * Delegates to Object.equals, so two answers are equal only when they are the same instance.
	 */
	@Override
	public boolean equals(Object obj){
		return super.equals(obj);
	}
	
}
