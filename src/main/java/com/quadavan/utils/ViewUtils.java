package com.quadavan.utils;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * Sets the height in pixels, keeping the view's other layout parameters.
     */
    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet added to a parent has no params, so full-width params are made for it.
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        view.setLayoutParams(params);
    }

    /**
     * Shows text that may hold simple HTML markup (bold, italics, line breaks).
     */
    public static void setFormattedText(TextView textView, String text) {
        // Null shows as empty text instead of reaching Html.fromHtml.
        textView.setText(text == null ? "" : Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
    }
}
