/*
 * Sends a rival search with a, b and friendsOnly as its JSON fields. An OK reply gives NvResult
 * the rival's user_id, text, a, b and data; a failure gives the code with nulls and zeros.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Finds a rival whose score is nearest a, within b (0: any); friendsOnly keeps to the user's friends.
class Http_PvP_ReqRival extends HttpTask {
    int a;
    int b;
    boolean friendsOnly;
    int responder;

    Http_PvP_ReqRival(int a, int b, boolean friendsOnly, int responder) {
        this.a = a;
        this.b = b;
        this.friendsOnly = friendsOnly;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        // friendsOnly goes into the JSON as a boolean true or false, not as 0 or 1.
        request("PvP_ReqRival", false, "a", a, "b", b, "friends", friendsOnly);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        NvResult(1, reply.getString("user_id"), reply.getString("text"), reply.getInt("a"), reply.getInt("b"), reply.getString("data"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, null, null, 0, 0, null, responder);
    }

    protected native int NvResult(int result, String rivalId, String text, int a, int b, String data, int responder);
}
