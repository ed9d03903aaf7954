package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.Button;

/**
 * A Button in the Open Sans SemiBold face.
 */
public class ButtonOpenSansSemiBold extends Button {

    public ButtonOpenSansSemiBold(Context context) {
        super(context);
        // The face comes from the shared cache and is loaded once.
        setTypeface(Fonts.get(context, Fonts.SEMI_BOLD));
    }
}
