package com.quadavan.activity.ratings.views;

import android.view.View;

/**
 * Receives the yes/no choice of the app store redirection step.
 */
public interface RedirectionButtonListener {
    /**
     * Each receives the view that was tapped.
     */
    void onYesClicked(View view);

    void onNoClicked(View view);
}
