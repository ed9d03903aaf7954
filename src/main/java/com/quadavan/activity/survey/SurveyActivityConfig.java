package com.quadavan.activity.survey;

/**
 * Implemented by the screen that hosts an activity view. The views report through it when the
 * user closes the activity, performs an action, or finishes it.
 */
public interface SurveyActivityConfig {

    /**
     * In BKActivity all three finish the screen; only onCloseClicked also records a skip.
     */
    void onCloseClicked();

    void onActionPerformed();

    void onActivityFinished();
}
