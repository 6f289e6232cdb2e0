package net.talveren.android.pf.greeapp57203a;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Uploads the queued action log; entries that don't reach the server stay queued.
final class SendUserLogRequest extends HttpTask {
    private List<JSONObject> logs;

    @Override
    final void doRequest() {
        synchronized (UserLog.queue) {
            logs = new ArrayList<JSONObject>(UserLog.queue);
            UserLog.queue.clear();
        }
        if (!logs.isEmpty()) {
            request("SendUserLog", true, "logs", new JSONArray(logs));
        }
    }

    @Override
    final void onResult(int result) {
        synchronized (UserLog.queue) {
            UserLog.queue.addAll(0, logs);
        }
    }
}
