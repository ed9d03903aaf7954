package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.survey.pojos.SurveyQuestion;
import com.quadavan.activity.trivia.TriviaTypes;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class TriviaSlide extends SurveyQuestion implements Serializable {

  private String title2 = "";
  /**
   * Unset until setOptions2 is called, so it may be null.
   */
  private ArrayList<TriviaOption> options2;
  private TriviaTypes.QuestionType type2;
  private boolean enabled = true;
  private boolean locked;
  private boolean completed;

  public boolean isCompleted() {
    return completed;
  }

  public void setCompleted(boolean isAnswered) {
    this.completed = isAnswered;
  }

  /**
   * The isSkipped field is declared below its accessors and defaults to false.
   */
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

  /**
   * The parameter is named isReadOnly, but the value is stored as locked.
   */
  public void setLocked(boolean isReadOnly) {
    this.locked = isReadOnly;
  }

  public TriviaSlide() {

  }

  public String getTitle2() {
    return title2;
  }

  public void setTitle2(String title2) {
    this.title2 = title2;
  }

  public ArrayList<TriviaOption> getOptions2() {
    return options2;
  }

  public void setOptions2(ArrayList<TriviaOption> options2) {
    this.options2 = options2;
  }

  public TriviaTypes.QuestionType getType2() {
    return type2;
  }

  /**
   * Named setType, but it writes type2, which getType2 reads.
   */
  public void setType(TriviaTypes.QuestionType type2) {
    this.type2 = type2;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

}
