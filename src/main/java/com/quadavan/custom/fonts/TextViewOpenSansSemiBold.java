package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.TextView;

/**
 * A TextView in the Open Sans SemiBold face.
 */
public class TextViewOpenSansSemiBold extends TextView {

    public TextViewOpenSansSemiBold(Context context) {
        super(context);
        // The face comes from the shared cache, not a fresh load.
        setTypeface(Fonts.get(context, Fonts.SEMI_BOLD));
    }
}
