package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView in the Open Sans Regular face.
 */
public class TextViewOpenSansRegular extends TextView {

    public TextViewOpenSansRegular(Context context) {
        super(context);
        // The face comes from the shared cache and is loaded once.
        setTypeface(Fonts.get(context, Fonts.REGULAR));
    }
}
