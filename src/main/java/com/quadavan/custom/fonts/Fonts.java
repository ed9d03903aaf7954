/*
 * Caches typefaces from the app's assets by path, so each font file is read only once per process.
 */
package com.quadavan.custom.fonts;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The asset fonts of the widgets in this package, each loaded once.
 */
class Fonts {

    static final String REGULAR = "fonts/OpenSans-Regular.ttf";
    static final String SEMI_BOLD = "fonts/OpenSans-Semibold.ttf";

    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same path at once cannot both load it.
     */
    static synchronized Typeface get(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }
}
