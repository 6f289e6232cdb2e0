/*
 * Fetches another user's profile by handle and id, rebuilds the ai array as ints and decodes the
 * base64 open part, then hands both to NvResult. Failures hand the code with null arrays.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Another user's profile: its values and open part.
class Http_RequestUserData extends HttpTask {
    int handle;
    String id;
    int responder;

    Http_RequestUserData(int handle, String id, int responder) {
        this.handle = handle;
        this.id = id;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("RequestUserData", false, "handle", handle, "id", id);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        JSONArray ai = reply.getJSONArray("ai");
        // The array takes its length from the reply, so the engine gets as many ints as the server
        // sent, not a fixed sixteen.
        int[] aiData = new int[ai.length()];
        for (int i = 0; i < aiData.length; i++) {
            aiData[i] = ai.getInt(i);
        }
        NvResult(1, aiData, HttpIf.base64Decode(reply.getString("open")), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, null, null, responder);
    }

    protected native int NvResult(int result, int[] aiData, byte[] abOpen, int responder);
}
