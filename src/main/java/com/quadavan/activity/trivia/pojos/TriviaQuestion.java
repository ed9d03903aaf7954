package com.quadavan.activity.trivia.pojos;

import android.graphics.Bitmap;

import com.quadavan.activity.survey.pojos.Survey;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

@SuppressWarnings("serial")
public class TriviaQuestion extends Survey implements Serializable {
	private String description = "";
	private boolean rewardUser = false;
	private String title = "";
	private String wrongAnswerFontColor = "";
	private int totalScore = 0;
	private String name;
	private int maxScore = 0;
	private int score = 0;
	private String gradeName = "";
	private TriviaGrades grades;
	/**
	 * Left null until setSlides is called; the trivia layout calls size() on it without a check.
	 */
	private ArrayList<TriviaSlide> slides;
	private String gradeExplanation = "";
	private String triviaTitle;
	private boolean answered = false;
	/**
	 * Starts empty and is handed out directly by getImageDictionary, so callers add and read
	 * bitmaps in place. Bitmaps can't be serialized, so saved state leaves it out and it starts
	 * empty again on restore.
	 */
	private transient HashMap<String, Bitmap> imageDictionary = new HashMap<String, Bitmap>();
	private JSONObject json;
	
	public HashMap<String, Bitmap> getImageDictionary(){
		if (imageDictionary == null)
			imageDictionary = new HashMap<String, Bitmap>();
		return imageDictionary;
	}
	public boolean isAnswered() {
		return answered;
	}

	public void setAnswered(boolean answered) {
		this.answered = answered;
	}

	public TriviaQuestion() {
	}

	public TriviaGrades getGrades() {

		return grades;
	}

	public void setGrades(TriviaGrades grades) {
		this.grades = grades;
	}

	public int getMaxScore() {
		return maxScore;
	}

	public void setMaxScore(int maxScore) {
		this.maxScore = maxScore;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	/**
	 * The pending score a slide starts with before any option is tapped.
	 */
	public int getDefaultScore() {
		return 0;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	/**
	 * Holds the "leaderBoardType" value, the display mode of the results: a tabular leaderboard
	 * or a graph. The trivia's description text is kept by getDescriptionText.
	 */
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isRewardUser() {
		return rewardUser;
	}

	public void setRewardUser(boolean rewardUser) {
		this.rewardUser = rewardUser;
	}

	/**
	 * Title holds the "correctAnswerFontcolor" value and wrongAnswerFontColor the
	 * "wrongAnswerFontcolor" one. Both are parsed as colour strings for answered options and
	 * pagination dots, so an empty or malformed value throws there.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWrongAnswerFontColor() {
		return wrongAnswerFontColor;
	}

	public void setWrongAnswerFontColor(String wrongAnswerFontColor) {
		this.wrongAnswerFontColor = wrongAnswerFontColor;
	}

	public ArrayList<TriviaSlide> getSlides() {
		return slides;
	}

	public void setSlides(ArrayList<TriviaSlide> slides) {
		this.slides = slides;
	}

	public String getGradeExplanation() {
		return gradeExplanation;
	}

	public void setGradeExplanation(String gradeExplanation) {
		this.gradeExplanation = gradeExplanation;
	}

	public String getTriviaTitle() {
		return triviaTitle;
	}

	public void setTriviaTitle(String triviaTitle) {
		this.triviaTitle = triviaTitle;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public void setJson(JSONObject json) {
		this.json = json;		
	}
	
	public JSONObject getJson(){
		return json;
	}
}
