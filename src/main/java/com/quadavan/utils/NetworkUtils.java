package com.quadavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import org.json.JSONObject;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a ConnectivityManager the network counts as unavailable.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A reply body counts as valid when it parsed to an object that holds at least one key.
     */
    public static boolean isValidJson(JSONObject json) {
        // "{}" and null are both invalid.
        return json != null && json.length() > 0;
    }

    /**
     * Same host and scheme (ignoring case) and same port as the base url; any null gives false.
     */
    public static boolean isSameOrigin(String url, String baseUrl) {
        if (url == null || baseUrl == null)
            return false;
        Uri page = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }
}
