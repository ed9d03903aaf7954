/*
 * Skip reasons sent as the skipType payload value: 1, 2 or 3.
 */
package com.quadavan.activity.customactivity;

public enum SkipType {
    MANUAL(1),
    FORCE(2),
    EXTERNAL(3);

    private final int value;

    SkipType(int i) {
        value = i;
    }

    public int getValue() {
        return value;
    }
}
