package com.quadavan.networking;

/**
 * One name/value pair of a request; NetworkClient sends the params as the URL's query string.
 */
public class RequestParam {

    private final String name;
    private final String value;

    /**
     * Either value may be null. NetworkClient then sends it as empty, e.g. "=x" for a null name.
     */
    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
