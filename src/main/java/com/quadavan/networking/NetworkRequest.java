package com.quadavan.networking;

import java.util.ArrayList;
import java.util.List;

/**
 * What ApiRequestBuilder builds: method, URL, query params, an optional JSON body, the request
 * code handed back to the callback, and whether the reply is an image.
 */
public class NetworkRequest {

    private final int requestCode;
    private final String method;
    /**
     * The URL and the params are read on the worker thread when the request runs. Changes made
     * after execute race with that read.
     */
    private String url;
    /**
     * Null means NetworkClient sends no body.
     */
    private final String body;
    private final boolean image;
    /**
     * Params are sent in list order and duplicates are all sent.
     */
    private final List<RequestParam> params = new ArrayList<>();

    public NetworkRequest(int requestCode, String method, String url, String body, boolean image) {
        this.requestCode = requestCode;
        this.method = method;
        this.url = url;
        this.body = body;
        this.image = image;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public boolean isImage() {
        return image;
    }

    /**
     * The live list: callers may add or remove params before the request is executed.
     */
    public List<RequestParam> getParams() {
        return params;
    }
}
