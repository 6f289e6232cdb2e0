/*
 * Gathers usage events as JSON objects in a static list and uploads them as one batch on flush.
 * The list is guarded by its own monitor; flush copies and clears it under that lock, so events
 * logged during an upload wait for the next batch.
 */
package net.talveren.asdk.core.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.talveren.asdk.api.ApiClient;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Queues usage events and uploads them, signed, when flushed.
 */
public final class Analytics {
    private static final List<JSONObject> queue = new ArrayList<JSONObject>();

    private Analytics() {}

    public static void logEvent(String type, String name, String from, Map params) {
        JSONObject event = new JSONObject();
        try {
            event.put("type", type).put("name", name).put("from", from)
                    .put("params", params == null ? null : new JSONObject(params)).put("time", System.currentTimeMillis());
        } catch (org.json.JSONException e) {
            // An event that cannot be built as JSON is dropped.
            return;
        }
        synchronized (queue) {
            queue.add(event);
        }
    }

    public static void flush() {
        JSONArray events;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            events = new JSONArray(queue);
            queue.clear();
        }
        Map<String, Object> params = new TreeMap<String, Object>();
        // One form field holds the whole batch, e.g. two events give data=[{...},{...}].
        params.put("data", events.toString());
        new ApiClient().request("/analytics/@me/@app", "POST", params, new ResponseListener() {
            // Both outcomes are ignored, so events already sent are not queued again.
            public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
            }

            public void onFailure(int statusCode, HeaderIterator headers, String body) {
            }
        });
    }
}
