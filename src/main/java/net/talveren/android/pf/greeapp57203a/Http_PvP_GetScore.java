/*
 * Fetches the user's PvP entry. An OK reply passes fields a, b, data and rank to NvResult, and a
 * failure passes its code with zeros and null data.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// The user's PvP entry and its rank.
class Http_PvP_GetScore extends HttpTask {
    int responder;

    Http_PvP_GetScore(int responder) {
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("PvP_GetScore", false);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // Any missing field sends the engine -2 through onResult instead.
        NvResult(1, reply.getInt("a"), reply.getInt("b"), reply.getString("data"), reply.getInt("rank"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, 0, null, 0, responder);
    }

    protected native int NvResult(int result, int a, int b, String data, int rank, int responder);
}
