package com.quadavan.utils;

import java.util.regex.Pattern;

/**
 * Checks a colour before Color.parseColor, which throws on a malformed value.
 */
public final class HexColorValidator {

    /**
     * Only #RRGGBB or #AARRGGBB; a three-digit form is refused.
     */
    private static final Pattern HEX_COLOR = Pattern.compile("#([0-9A-Fa-f]{6}|[0-9A-Fa-f]{8})");

    private HexColorValidator() {
    }

    public static boolean isValid(String color) {
        // Matched after trimming, so surrounding spaces pass.
        return color != null && HEX_COLOR.matcher(color.trim()).matches();
    }
}
