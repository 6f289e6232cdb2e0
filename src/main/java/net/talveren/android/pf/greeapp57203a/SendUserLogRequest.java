/*
 * Takes every entry queued by UserLog and sends them together in one SendUserLog request.
 */
package net.talveren.android.pf.greeapp57203a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Uploads the queued action log.
final class SendUserLogRequest extends HttpTask {
    @Override
    final void doRequest() {
        List<JSONObject> logs;
        // Copying and clearing under one lock means an entry queued meanwhile goes out in the next
        // upload.
        synchronized (UserLog.queue) {
            logs = new ArrayList<JSONObject>(UserLog.queue);
            UserLog.queue.clear();
        }
        if (!logs.isEmpty()) {
            request("SendUserLog", true, "logs", new JSONArray(logs));
        }
    }
}
