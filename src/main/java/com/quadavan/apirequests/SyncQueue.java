/*
 * Queues sync payloads and sends them one at a time, merging runs of adjacent entries that share a
 * key into a single request. enqueue appends an entry holding a JSON array, a ContentValues list,
 * a weak context and a callback, then calls drainQueue. drainQueue removes the head and folds
 * every directly following entry with the same key into it. It then builds a sync request from the
 * merged JSON and executes it. A static running flag keeps one request in flight; the response
 * callback reports to every merged entry, clears the flag and drains again.
 */
package com.quadavan.apirequests;

import android.content.ContentValues;
import android.content.Context;

import com.quadavan.networking.NetworkClient;
import com.quadavan.networking.NetworkRequest;
import com.quadavan.networking.ResponseCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncQueue {

    /**
     * Receives whether the response status was 0, the merged value list that was sent, and the
     * error text from the network response.
     */
    public interface SyncCallback {
        void onComplete(boolean success, ArrayList<ContentValues> failedValues, String failureMessage);
    }

    private static final List<PendingSync> pending = new ArrayList<>();
    /**
     * Set while a request is in flight and cleared in the response callback. An enqueue during
     * that time only appends.
     */
    private static boolean running = false;

    private static class PendingSync {
        final String key;
        /**
         * Not final because mergeEntries rewrites it on the accumulating entry.
         */
        String json;
        private final ArrayList<ContentValues> values;
        final WeakReference<Context> contextRef;
        final SyncCallback callback;

        public PendingSync(String key, String json, SyncCallback callback,
                    ArrayList<ContentValues> values, WeakReference<Context> contextRef) {
            this.key = key;
            this.json = json;
            this.callback = callback;
            this.values = values;
            this.contextRef = contextRef;
        }
    }

    public static void enqueue(String json, String key, Context context,
                               ArrayList<ContentValues> values, SyncCallback callback) {
        pending.add(new PendingSync(key, json, callback, values,
                new WeakReference<Context>(context)));
        drainQueue();
    }

    private static void drainQueue() {
        if (running) {
            return;
        }
        if (pending.size() > 0) {
            running = true;
            final PendingSync sync = pending.remove(0);
            final List<PendingSync> folded = new ArrayList<>();

            // Fold following entries queued for the same key into this one.
            while (pending.size() > 0 && pending.get(0).key.equals(sync.key)) {
                PendingSync next = pending.remove(0);
                mergeEntries(next, sync);
                folded.add(next);
            }

            final Context context = sync.contextRef.get();
            // If the context was collected, the entry and those folded into it are dropped without
            // calling their callbacks and the queue moves on.
            if (context == null) {
                running = false;
                drainQueue();
                return;
            }

            ApiRequestBuilder builder = new ApiRequestBuilder(context);
            NetworkRequest request = builder.buildSyncRequest(sync.json, sync.key);
            NetworkClient.execute(request, new ResponseCallback() {
                @Override
                public void onResponse(int requestCode, String url, int status,
                                       Object response, String error) {
                    boolean success = status == 0;

                    // Each callback, also those of folded entries, gets the merged values that
                    // were sent.
                    sync.callback.onComplete(success, sync.values, error);
                    for (PendingSync next : folded) {
                        next.callback.onComplete(success, sync.values, error);
                    }
                    running = false;
                    drainQueue();
                }
            });
        }
    }

    /**
     * Only clears the flag. Nothing is sent until the next enqueue or response calls drainQueue.
     */
    public static void resetRunning() {
        running = false;
    }

    /**
     * Merges newer into accumulated in place. JSON elements are matched on "k" and ContentValues
     * on fieldKey plus fieldType. A match is replaced only by a strictly later "t" or updatedTime,
     * and an unmatched newer item is appended. For example, accumulated [{k:a,t:5}] and newer
     * [{k:a,t:7},{k:b,t:1}] give [{k:a,t:7},{k:b,t:1}]. With equal times the accumulated item
     * stays. The list changed is the one passed to enqueue for the head entry.
     */
    private static void mergeEntries(PendingSync newer, PendingSync accumulated) {
        try {
            JSONArray newerArray = new JSONArray(newer.json);
            JSONArray accArray = new JSONArray(accumulated.json);

            for (int i = 0; i < newerArray.length(); i++) {
                JSONObject newerEntry = newerArray.optJSONObject(i);
                String newerKey = newerEntry.optString("k");
                long newerTimestamp = newerEntry.optLong("t");
                boolean found = false;

                for (int j = 0; j < accArray.length(); j++) {
                    JSONObject accEntry = accArray.optJSONObject(j);
                    String accKey = accEntry.optString("k");
                    // The search stops at the first entry with the same "k".
                    found = accKey.equals(newerKey);
                    if (found) {
                        long accTimestamp = accEntry.optLong("t");
                        if (newerTimestamp > accTimestamp) {
                            accArray.put(j, newerEntry);
                        }
                        break;
                    }
                }

                if (!found) {
                    accArray.put(newerEntry);
                }
            }
            // The values merge below runs only after both JSON strings parsed and the merged array
            // was stored.
            accumulated.json = accArray.toString();

            for (ContentValues newerVal : newer.values) {
                String newerFieldKey = newerVal.getAsString("fieldKey");
                int newerFieldType = newerVal.getAsInteger("fieldType");
                long newerTimestamp = newerVal.getAsLong("updatedTime");
                boolean replaced = false;

                for (int j = 0; j < accumulated.values.size(); j++) {
                    ContentValues accVal = accumulated.values.get(j);
                    String accFieldKey = accVal.getAsString("fieldKey");
                    int accFieldType = accVal.getAsInteger("fieldType");
                    long accTimestamp = accVal.getAsLong("updatedTime");

                    // A newer value with the same field key and type replaces the accumulated one
                    // only when its time is later; otherwise it is dropped, as in the JSON above.
                    if (newerFieldKey.equals(accFieldKey) && newerFieldType == accFieldType) {
                        if (newerTimestamp > accTimestamp) {
                            accumulated.values.set(j, newerVal);
                        }
                        replaced = true;
                        break;
                    }
                }

                if (!replaced) {
                    accumulated.values.add(newerVal);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
