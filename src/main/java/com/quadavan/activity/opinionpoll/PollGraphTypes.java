/*
 * Names the two poll chart types, bar and pie, each tied to a fixed integer code, 0 and 1.
 */
package com.quadavan.activity.opinionpoll;

public interface PollGraphTypes {

    public enum GraphType {
        OPINION_GRAPH_BAR(0),
        OPINION_GRAPH_PIE(1);
        private final int value;

        private GraphType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }


    }
}
