package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Users to befriend: those registered who are not yet the user's friends, as JSON text.
class Http_RecommendedFriend extends HttpTask {
    int responder;

    Http_RecommendedFriend(int responder) {
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("RecommendedFriend", false);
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

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
