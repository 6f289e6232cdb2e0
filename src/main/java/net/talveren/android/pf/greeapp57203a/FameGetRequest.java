/*
 * Looks up the fame of user aid. An OK reply passes its fame text and total to Result, and any
 * failure passes the code with null fame and total 0.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Reads a user's fame: the values by key as JSON text, and their total.
abstract class FameGetRequest extends HttpTask {
    String aid;
    int requestTag;

    FameGetRequest(String aid, int responder) {
        this.aid = aid;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("FameGet", false, "aid", aid);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // A reply lacking fame or total lands in request's catch, so Result gets -2.
        Result(1, reply.getString("fame"), reply.getInt("total"), requestTag);
    }

    @Override
    final void onResult(int result) {
        Result(result, null, 0, requestTag);
    }

    protected abstract int Result(int result, String fame, int total, int responder);
}
