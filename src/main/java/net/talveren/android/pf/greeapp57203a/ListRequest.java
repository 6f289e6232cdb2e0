package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// A request answered by a list: the engine gets its count and the entries as JSON text.
abstract class ListRequest extends HttpTask {
    int responder;

    ListRequest(int responder) {
        this.responder = responder;
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        JSONArray list = reply.getJSONArray("list");
        NvResult(1, list.length(), list.toString().getBytes(), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, null, responder);
    }

    protected abstract int NvResult(int result, int count, byte[] data, int responder);
}
