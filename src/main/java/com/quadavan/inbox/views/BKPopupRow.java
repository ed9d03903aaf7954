/*
 * Draws one popup entry as a padded black text row and reports a tap on it, with the position it
 * was built for, to the given PopupRowListener.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.quadavan.inbox.DisplayHelper;
import com.quadavan.inbox.PopupRowListener;

/**
 * One entry of a message's popup list; a tap reports its position.
 */
public class BKPopupRow extends TextView {

    public BKPopupRow(Context context, String label, final int position, final PopupRowListener listener) {
        super(context);
        DisplayHelper helper = new DisplayHelper(context);
        int margin = helper.getMarginSize();
        setPadding(margin, margin, margin, margin);
        setTextColor(Color.BLACK);
        setTextSize(helper.getTitleSize());
        setText(label);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is fixed when the row is built; in BKInboxChildRow it indexes the
                // message's items.
                listener.onPopupRowClicked(position);
            }
        });
    }
}
