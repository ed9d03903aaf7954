package com.quadavan;

/**
 * Thrown when an event payload holds a value that cannot be sent.
 */
public class BKPayloadException extends Exception {

    /**
     * This is a checked exception, so callers must catch or declare it.
     */
    public BKPayloadException(String message) {
        super(message);
    }
}
