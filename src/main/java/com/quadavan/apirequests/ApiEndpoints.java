package com.quadavan.apirequests;

/**
 * Base URLs of the backend: set from the "api"/"events" options and replaced by the endPoints of
 * the authentication reply. Request paths are appended to apiEndpoint, so it ends with "/".
 */
public class ApiEndpoints {

    /**
     * Paths are appended directly, as in apiEndpoint + "auth". Both fields are null until set.
     */
    public static String apiEndpoint;

    public static String eventsEndpoint;
}
