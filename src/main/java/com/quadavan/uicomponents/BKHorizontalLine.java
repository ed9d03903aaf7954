package com.quadavan.uicomponents;

import android.content.Context;
import android.view.View;

/**
 * A separator line; its size and colour come from the row that adds it.
 */
public class BKHorizontalLine extends View {

    /**
     * Only the code constructor exists. Layout inflation needs a constructor taking an
     * AttributeSet, so this view cannot be declared in XML.
     */
    public BKHorizontalLine(Context context) {
        super(context);
    }
}
