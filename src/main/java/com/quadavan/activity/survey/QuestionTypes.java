/*
 * Classifies survey question types with two static predicates: one is true only for the two
 * single-selection kinds, the other only for the single and multiple kinds with free form, and
 * every other type gives false.
 */
package com.quadavan.activity.survey;

public class QuestionTypes {

    public static boolean isSingleSelectionType(SurveyTypes.QuestionType type) {
        boolean retVal = false;
        switch (type) {
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
            case Q_SINGLE_SELECTION_WITHOUT_FREE_FORM:
                retVal = true;
                break;
        }
        return retVal;
    }

    public static boolean isFreeFormType(SurveyTypes.QuestionType type) {
        boolean retVal = false;

        switch (type) {
            case Q_SINGLE_SELECTION_WITH_FREE_FORM:
            case Q_MULTIPLE_SELECTION_WITH_FREE_FORM:
                retVal = true;
                break;
        }

        return retVal;
    }
}
