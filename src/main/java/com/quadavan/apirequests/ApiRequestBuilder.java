/*
 * Builds a NetworkRequest for each backend call. Most go through apiRequest, which prefixes
 * ApiEndpoints.apiEndpoint; request then adds appId from the preferences and the appuid as query
 * params. Extra params are appended to the list of the returned request. The auth request instead
 * carries appId, ownerId and appuid in its JSON body and uses its own request code.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.RequestParam;
import com.quadavan.utils.PreferenceHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the backend requests. Every API request carries the app id and the current appuid as
 * query params; bodies are JSON.
 */
public class ApiRequestBuilder {

    /**
     * Request code of the auth request; every other request built here uses 0.
     */
    public static final int AUTH_REQUEST_CODE = 9001;

    private final Context context;

    public ApiRequestBuilder(Context context) {
        this.context = context;
    }

    public NetworkRequest buildAuthRequest() throws JSONException {
        PreferenceHelper preferences = PreferenceHelper.getInstance(context);
        JSONObject body = new JSONObject();
        // Missing preferences give empty strings instead of failing.
        body.put("appId", preferences.getString("bkApplicationID", ""));
        body.put("ownerId", preferences.getString("bkApplicationOwnerID", ""));
        body.put("appuid", AppState.getInstance().appUid);
        return new NetworkRequest(AUTH_REQUEST_CODE, "POST", ApiEndpoints.apiEndpoint + "auth", body.toString(), false);
    }

    /**
     * User-info fields of one appuid: a JSON array of {k, ft, v, t}.
     */
    public NetworkRequest buildSyncRequest(String json, String appUid) {
        // Takes the appuid as an argument, so user info can be synced for an appuid other than the
        // current one.
        return request("POST", ApiEndpoints.apiEndpoint + "userinfo", json, appUid);
    }

    /**
     * The user state (deleteUserState) of the appuid param.
     */
    public NetworkRequest buildRequest(int type) {
        NetworkRequest request = apiRequest("POST", "userstate", null);
        // The state code is sent as a query param, and the request has no body.
        request.getParams().add(new RequestParam("state", String.valueOf(type)));
        return request;
    }

    public NetworkRequest buildInboxRequest(Context context, String lang) {
        NetworkRequest request = apiRequest("GET", "inbox", null);
        request.getParams().add(new RequestParam("lang", lang));
        return request;
    }

    public NetworkRequest buildPushInboxRequest(String msgId) {
        NetworkRequest request = apiRequest("GET", "inbox/message", null);
        request.getParams().add(new RequestParam("msgId", msgId));
        return request;
    }

    public NetworkRequest buildUserInfoRequest() {
        return apiRequest("GET", "userinfo", null);
    }

    public NetworkRequest buildImageRequest(String url) {
        // Goes to the url exactly as given, with no appId or appuid params, and passes true as the
        // last constructor argument, unlike every other request here.
        return new NetworkRequest(0, "GET", url, null, true);
    }

    public NetworkRequest buildGradesRequest(String activityType, String activityId, String userId, String sessionId) {
        NetworkRequest request = apiRequest("GET", "grades", null);
        request.getParams().add(new RequestParam("activityType", activityType));
        request.getParams().add(new RequestParam("activityId", activityId));
        request.getParams().add(new RequestParam("userId", userId));
        request.getParams().add(new RequestParam("sessionId", sessionId));
        return request;
    }

    /**
     * An activity response (survey, rating, poll, trivia, mini game ...).
     */
    public NetworkRequest buildResponseRequest(String json) {
        return apiRequest("POST", "responses", json);
    }

    /**
     * A batch of events {"sessions": [{sessionId, events[]}]}, posted to the events endpoint.
     */
    public NetworkRequest buildEventsRequest(String json) {
        // The events base URL is used as the whole URL, with no path appended.
        return request("POST", ApiEndpoints.eventsEndpoint, json, AppState.getInstance().appUid);
    }

    /**
     * Push details {pushPayload, userInfo, tag}.
     */
    public NetworkRequest buildPushDetailsRequest(String json) {
        return apiRequest("POST", "pushdetails", json);
    }

    private NetworkRequest apiRequest(String method, String path, String body) {
        // For example, with an apiEndpoint ending in "/", the path "inbox" becomes
        // <apiEndpoint>inbox; without that slash the two parts would run together.
        return request(method, ApiEndpoints.apiEndpoint + path, body, AppState.getInstance().appUid);
    }

    private NetworkRequest request(String method, String url, String body, String appUid) {
        NetworkRequest request = new NetworkRequest(0, method, url, body, false);
        // The app id is read when each request is built, so a changed preference affects only
        // later requests.
        request.getParams().add(new RequestParam("appId", PreferenceHelper.getInstance(context).getString("bkApplicationID", "")));
        request.getParams().add(new RequestParam("appuid", appUid));
        return request;
    }
}
