package com.quadavan.networking;

/**
 * Result of a NetworkClient request, delivered on the main thread.
 */
public interface ResponseCallback {

    /**
     * @param requestCode the request's code (9001 = authentication, else 0)
     * @param url         the URL that was requested
     * @param status      0 on success, else the HTTP status code (-1 when no reply came)
     * @param response    on success the body as a String, or a Bitmap for an image request
     * @param error       the error text when status is not 0
     */
    void onResponse(int requestCode, String url, int status, Object response, String error);
}
