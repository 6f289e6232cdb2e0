package net.talveren.android.pf.greeapp57203a;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

// A request that HttpSender runs on the pool; each Http_* class overrides execute() or doRequest().
abstract class HttpTask {
    void execute() {
        doRequest();
    }

    void doRequest() {
    }

    // Hands a failure code to the engine.
    void onResult(int result) {
    }

    // Hands the reply whose status is OK to the engine.
    void onReply(JSONObject reply) throws JSONException {
    }

    // Sends user_id and the name/value pairs as JSON to the game server's script (POST for uploads),
    // with the siblings' codes on failure: -1 not OK, -2 bad JSON, -3 no reply.
    final void request(String script, boolean post, Object... values) {
        Map<String, Object> param = new HashMap<String, Object>();
        param.put("user_id", GreeSdkUty.GetUserId());
        for (int i = 0; i < values.length; i += 2) {
            param.put((String) values[i], values[i + 1]);
        }
        String url = HttpIf.server("/sla/" + script + ".php?json=");
        String json = new JSONObject(param).toString();
        HttpIf conn = new HttpIf();
        byte[] recv = post ? conn.httpPost(url, json) : conn.httpGet(url, json, 2, 1);
        if (recv == null) {
            onResult(-3);
            return;
        }
        try {
            JSONObject reply = new JSONObject(new String(recv));
            if (reply.getString("status").equalsIgnoreCase("OK")) {
                onReply(reply);
            } else {
                onResult(-1);
            }
        } catch (JSONException e) {
            onResult(-2);
        }
    }
}
