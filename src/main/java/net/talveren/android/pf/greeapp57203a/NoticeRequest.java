/*
 * Turns the Notice reply into engine calls: one NvResult1 for each notice, with its category, kind
 * and two text fields as default-charset bytes, then one NvResult2 with the total. Every call
 * passes back the responder given at construction.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The user's notices (friend requests, presents): each goes to the engine, then their count.
abstract class NoticeRequest extends HttpTask {
    int requestTag;

    NoticeRequest(int responder) {
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("Notice", false);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        JSONArray notices = reply.getJSONArray("notices");
        for (int i = 0; i < notices.length(); i++) {
            JSONObject n = notices.getJSONObject(i);
            NvResult1(1, n.getInt("category"), n.getInt("kind"), n.getString("lobo").getBytes(), n.getString("param").getBytes(), 0, null, null, requestTag);
        }
        // This call runs after the loop, so the engine gets every entry before the total. The
        // count goes in the parameter named kind. An empty array makes only this call, with 0
        // there.
        NvResult2(1, 0, notices.length(), 0, null, null, requestTag);
    }

    protected abstract int NvResult1(int result, int category, int kind, byte[] lobo, byte[] param, int responder2, byte[] reserved1, byte[] reserved2, int responder);

    protected abstract int NvResult2(int result, int category, int kind, int responder2, byte[] reserved1, byte[] reserved2, int responder);
}
