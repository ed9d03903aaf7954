package com.quadavan.activity;

/**
 * The same getters as {@link JsonUtils}, under the name the trivia parser and auth code use.
 */
public final class ActivityJsonUtils extends JsonUtils {
}
