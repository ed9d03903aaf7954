/*
 * Builds a horizontal row of a square colour swatch and a grey label. ScreenDimensions sizes the
 * padding, the swatch and the gap, all from one inner spacing value.
 */
package com.quadavan.activity.opinionpoll.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadavan.activity.survey.ScreenDimensions;
import com.quadavan.custom.fonts.TextViewOpenSansRegular;

/**
 * One legend entry of a poll chart: a swatch in the option's colour and its label.
 */
public class BKOpinionPollSummaryListRow extends LinearLayout {

    public BKOpinionPollSummaryListRow(Context context, String label, int color) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ScreenDimensions dimensions = new ScreenDimensions(context);
        // The swatch is twice the inner spacing on each side, and that same size is also the row's
        // left and right padding.
        int swatchSize = dimensions.getInnerSpacing() * 2;
        setPadding(swatchSize, dimensions.getInnerSpacing(), swatchSize, dimensions.getInnerSpacing());

        View swatch = new View(context);
        swatch.setLayoutParams(new LayoutParams(swatchSize, swatchSize));
        swatch.setBackgroundColor(color);
        addView(swatch);

        TextView text = new TextViewOpenSansRegular(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only a left margin, which puts one inner spacing between the swatch and the label.
        textParams.setMargins(dimensions.getInnerSpacing(), 0, 0, 0);
        text.setLayoutParams(textParams);
        text.setTextColor(Color.parseColor("#717171"));
        text.setTextSize(dimensions.getHeaderTextSize());
        text.setText(label);
        addView(text);
    }
}
