/*
 * Callback for a chosen option position with its view, and for plain row clicks.
 */
package com.quadavan.activity.opinionpoll;

import android.view.View;

public interface PollOptionListener {

    void onOptionSelected(int position, View optionView);

    void onRowClicked(View v);
}
