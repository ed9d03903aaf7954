/*
 * Adds trivia scoring to a survey option: points for choosing it, whether it is the correct
 * answer, an image, and whether the user picked it.
 */
package com.quadavan.activity.trivia.pojos;

import com.quadavan.activity.survey.pojos.SurveyOption;

import java.io.Serializable;

@SuppressWarnings("serial")
public class TriviaOption extends SurveyOption implements Serializable {
  /**
   * Defaults avoid nulls: points start at 0, optionImage empty and both flags false.
   */
  private Integer points = 0;
  /**
   * Correct and selected are separate flags, so both a selected wrong option and an unselected
   * correct one can be represented.
   */
  private boolean isCorrect = false;
  private String optionImage = "";
  private boolean isSelected = false;

  public boolean isSelected() {
    return isSelected;
  }

  public void setSelected(boolean isSelected) {
    this.isSelected = isSelected;
  }

  public TriviaOption() {}

  public Integer getPoints() {
    return points;
  }

  /**
   * Takes a boxed value, so null can replace the 0 default.
   */
  public void setPoints(Integer points) {
    this.points = points;
  }

  public boolean isCorrect() {
    return isCorrect;
  }

  public void setCorrect(boolean isCorrect) {
    this.isCorrect = isCorrect;
  }

  public String getOptionImage() {
    return optionImage;
  }

  public void setOptionImage(String optionImage) {
    this.optionImage = optionImage;
  }


}
