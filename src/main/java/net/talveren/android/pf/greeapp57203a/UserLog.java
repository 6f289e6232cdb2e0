/*
 * Holds one JSON entry that is fixed at construction. The static queue is the only state shared
 * with the uploader, and every access to it locks on the list itself.
 */
package net.talveren.android.pf.greeapp57203a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

// One action-log entry: send() queues it on the UI thread; SendUserLogRequest uploads the queue.
final class UserLog {
    static final List<JSONObject> queue = new ArrayList<JSONObject>();
    final JSONObject entry;

    UserLog(String text, int flag, int event, int checkpointId, int duration) {
        Map<String, Object> log = new HashMap<String, Object>();
        log.put("text", text);
        log.put("flag", flag);
        log.put("event", event);
        log.put("checkpoint", checkpointId);
        log.put("duration", duration);
        entry = new JSONObject(log);
    }

    void send() {
        // Locking on queue matches SendUserLogRequest, so an add can't land between its copy and
        // its clear.
        synchronized (queue) {
            queue.add(entry);
        }
    }
}
