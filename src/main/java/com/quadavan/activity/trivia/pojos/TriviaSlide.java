/*
 * Adds trivia state to one survey question slide: a question image, its option list, its question
 * kind and flags for enabled, locked, completed and skipped. The trivia layout colours each
 * pagination dot from the inherited isAnswered and from this class's isCompleted.
 */
package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.trivia.TriviaTypes;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class TriviaSlide extends SurveyQuestion implements Serializable {

  private String questionImage = "";
  /**
   * Unset until setTriviaOptions is called, so it may be null.
   */
  private ArrayList<TriviaOption> triviaOptions;
  private TriviaTypes.QuestionType triviaType;
  /**
   * Enabled starts true; locked, completed and skipped start false by field default.
   */
  private boolean enabled = true;
  private boolean locked;
  private boolean completed;

  public boolean isCompleted() {
    return completed;
  }

  /**
   * In the pagination dots, an answered slide that is completed takes the question's correct
   * colour, and any other answered slide takes the wrong-answer colour.
   */
  public void setCompleted(boolean isAnswered) {
    this.completed = isAnswered;
  }

  public boolean isSkipped() {
    return isSkipped;
  }

  public void setSkipped(boolean isSkipped) {
    this.isSkipped = isSkipped;
  }

  private boolean isSkipped;

  public boolean isLocked() {
    return locked;
  }

  public void setLocked(boolean isReadOnly) {
    this.locked = isReadOnly;
  }

  public TriviaSlide() {

  }

  public String getQuestionImage() {
    return questionImage;
  }

  public void setQuestionImage(String questionImage) {
    this.questionImage = questionImage;
  }

  public ArrayList<TriviaOption> getTriviaOptions() {
    return triviaOptions;
  }

  public void setTriviaOptions(ArrayList<TriviaOption> triviaOptions) {
    this.triviaOptions = triviaOptions;
  }

  /**
   * Null until setTriviaType is called.
   */
  public TriviaTypes.QuestionType getTriviaType() {
    return triviaType;
  }

  public void setTriviaType(TriviaTypes.QuestionType triviaType) {
    this.triviaType = triviaType;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

}
