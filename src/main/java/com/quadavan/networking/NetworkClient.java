/*
 * Runs each request on a shared cached thread pool. It builds the URL from the base URL and query
 * params, writes an optional JSON body, then reads the reply as text or decodes it as a bitmap.
 * The outcome is folded into a status, a response and an error, and deliver posts them to the
 * callback on the main looper. Any IOException along the way becomes status -1, with the
 * exception's text as the error.
 */
package com.quadavan.networking;

import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.quadavan.utils.BKUtilLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests over HttpURLConnection on a background thread and hands the result to the
 * callback on the main thread. Every request ends in exactly one callback.
 */
public class NetworkClient {

    /**
     * Applied both to connecting and to each read; exceeding either throws and ends as status -1.
     */
    private static final int TIMEOUT_MS = 15000;

    /**
     * Creates threads as needed and reuses idle ones, so requests run in parallel without a fixed
     * limit.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(final NetworkRequest request, final ResponseCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                int status;
                Object response = null;
                String error = null;
                String url = buildUrl(request);
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    connection.setRequestMethod(request.getMethod());
                    if (request.getBody() != null) {
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    if (code >= 200 && code < 300) {
                        InputStream in = connection.getInputStream();
                        if (request.isImage()) {
                            response = BitmapFactory.decodeStream(in);
                        } else {
                            response = readText(in);
                        }
                        in.close();
                        // A 2xx reply counts as success only when something was produced. A bitmap
                        // that fails to decode leaves status at the HTTP code, say 200, with a
                        // null error, while a text body is never null.
                        status = response == null ? code : 0;
                    } else {
                        status = code;
                        InputStream err = connection.getErrorStream();
                        // Non-2xx replies carry the error body as text, or the status message when
                        // the server sent no body.
                        error = err == null ? connection.getResponseMessage() : readText(err);
                    }
                    connection.disconnect();
                } catch (IOException e) {
                    BKUtilLogger.showErrorLog("bk_test", "request failed: " + url, e);
                    status = -1;
                    error = e.toString();
                }
                deliver(callback, request.getRequestCode(), url, status, response, error);
            }
        });
    }

    private static void deliver(final ResponseCallback callback, final int requestCode, final String url,
                                final int status, final Object response, final String error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(requestCode, url, status, response, error);
            }
        });
    }

    private static String buildUrl(NetworkRequest request) {
        StringBuilder url = new StringBuilder(request.getUrl());
        // Params extend an existing query: base /x?a=1 with param b=2 gives /x?a=1&b=2, and base
        // /x with b=2 and c=3 gives /x?b=2&c=3.
        char separator = request.getUrl().contains("?") ? '&' : '?';
        for (RequestParam param : request.getParams()) {
            url.append(separator).append(encode(param.getName())).append('=').append(encode(param.getValue()));
            separator = '&';
        }
        return url.toString();
    }

    private static String encode(String value) {
        try {
            // Names and values are form-encoded as UTF-8 and a null becomes empty, so a space
            // turns into +.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }

    private static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        // The whole stream is buffered before decoding as UTF-8, so an empty body yields an empty
        // string.
        return out.toString("UTF-8");
    }
}
