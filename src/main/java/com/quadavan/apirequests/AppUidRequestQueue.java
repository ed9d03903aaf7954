/*
 * Sends appuid-tagged API requests one at a time, in the order they were queued. enqueue appends a
 * request type, a uid and a weakly held context to a static list, then starts draining. drainQueue
 * takes the head, builds the request for that type, swaps in the queued uid as appuid and executes
 * it. The static running flag is set before each send and cleared only in the response callback,
 * which then drains the next entry, so at most one request is outstanding.
 */
package com.quadavan.apirequests;

import android.content.Context;

import com.quadavan.AppState;
import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.RequestParam;
import com.quadavan.networking.ResponseCallback;
import com.quadavan.utils.DateUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppUidRequestQueue {

    private static class PendingRequest {
        final String appUid;
        final int type;
        final WeakReference<Context> contextRef;

        public PendingRequest(String appUid, int type, WeakReference<Context> contextRef) {
            this.appUid = appUid;
            this.type = type;
            this.contextRef = contextRef;
        }
    }

    private static final List<PendingRequest> pending = new ArrayList<>();
    private static boolean running = false;

    public static void enqueue(String appUid, int type, Context context) {
        // The context is held weakly so a queued entry does not keep it alive. An entry whose
        // context is gone when it reaches the head is skipped.
        pending.add(new PendingRequest(appUid, type, new WeakReference<>(context)));
        drainQueue();
    }

    private static void drainQueue() {
        if (running) {
            return;
        }
        if (pending.size() > 0) {
            running = true;
            final PendingRequest req = pending.remove(0);
            final Context context = req.contextRef.get();
            if (context == null) {
                running = false;
                drainQueue();
                return;
            }

            ApiRequestBuilder builder = new ApiRequestBuilder(context);
            NetworkRequest request = builder.buildRequest(req.type);
            List<RequestParam> params = request.getParams();
            for (int i = 0; i < params.size(); i++) {
                // Only the first parameter named appuid, in any letter case, is removed before the
                // queued uid is appended, so the request carries that uid and not the builder's.
                if (params.get(i).getName().equalsIgnoreCase("appuid")) {
                    params.remove(i);
                    break;
                }
            }
            params.add(new RequestParam("appuid", req.appUid));

            NetworkClient.execute(request, new ResponseCallback() {
                @Override
                public void onResponse(int requestCode, String url, int status,
                                       Object response, String error) {
                    // Only status 0 counts as success, and only then is the request recorded with
                    // a count of 1 and the current time. A failed entry is not retried, and the
                    // queue moves on either way.
                    boolean success = status == 0;
                    if (success) {
                        AppState.getInstance().recordRequest(context, req.appUid, req.type, 1,
                                DateUtils.getCurrentTimeMillis());
                    }
                    running = false;
                    drainQueue();
                }
            });
        }
    }
}
