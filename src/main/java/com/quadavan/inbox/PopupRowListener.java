/*
 * Reports which row of a message's popup list was tapped, by position.
 */
package com.quadavan.inbox;

public interface PopupRowListener {

    void onPopupRowClicked(int position);
}
