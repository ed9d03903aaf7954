/*
 * Draws a day heading as a grey, tinted text row whose sizes come from DisplayHelper.
 */
package com.quadavan.inbox.views;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.quadavan.inbox.DisplayHelper;

/**
 * The day heading above a group of inbox messages.
 */
public class BKInboxHeaderRow extends TextView {

    public BKInboxHeaderRow(Context context, String title) {
        super(context);
        DisplayHelper helper = new DisplayHelper(context);
        int margin = helper.getMarginSize();
        // The left inset is twice the margin, matching the child rows, with half a margin above
        // and below.
        setPadding(margin * 2, margin / 2, margin, margin / 2);
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        setTextColor(Color.parseColor("#23A2B3"));
        setTextSize(helper.getSubtitleSize());
        setText(title);
    }
}
