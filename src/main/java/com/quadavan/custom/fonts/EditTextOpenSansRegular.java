package com.quadavan.custom.fonts;

import android.content.Context;
import android.widget.EditText;

/**
 * A EditText in the Open Sans Regular face.
 */
public class EditTextOpenSansRegular extends EditText {

    public EditTextOpenSansRegular(Context context) {
        super(context);
        // The face comes from the shared cache, not a fresh load.
        setTypeface(Fonts.get(context, Fonts.REGULAR));
    }
}
