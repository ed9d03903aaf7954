/*
 * Holds only the Side enum, whose one value is BOTTOM.
 */
package com.quadavan.utils;

public final class Position {

    private Position() {
    }

    public enum Side {
        BOTTOM
    }
}
