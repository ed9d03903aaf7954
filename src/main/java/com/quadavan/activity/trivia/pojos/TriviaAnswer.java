/*
 * Serializable data holder for one leaderboard entry whose fields all start null and are filled
 * through setters; the leaderboard row reads text as the grade, score and position for its name
 * line, and rank for its right-hand label.
 */
package com.quadavan.activity.trivia.pojos;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TriviaAnswer implements Serializable {
	private String text;
	private Integer score;
	private Integer position;
	private String imageUrl;
	private String explanation;
	private Integer rank;
	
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
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}
	
	/**
	 * Delegates to Object, so two answers compare equal only when they are the same instance.
	 */
	@Override
	public boolean equals(Object obj){
		return super.equals(obj);
	}
	
}
