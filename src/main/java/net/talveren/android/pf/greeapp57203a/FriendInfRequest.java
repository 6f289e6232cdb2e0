/*
 * Fetches the friend list in one request and hands the engine the whole array as bytes, stated as
 * a single page.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// The user's friends and requests, one page: [{user_id, status}] (1 friend, 0 asks me, 2 asked).
abstract class FriendInfRequest extends HttpTask {
    int requestTag;

    FriendInfRequest(int responder) {
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("FriendInf", false);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        JSONArray friends = reply.getJSONArray("friends");
        byte[] data = friends.toString().getBytes();
        // For three friends this passes allSize 3, maxPage 1 and nData 3. The array text is
        // encoded in the platform's default charset, and the unused slots get 0 and null.
        NvResult(1, friends.length(), 1, data, friends.length(), 0, null, 0, null, requestTag);
    }

    protected abstract int NvResult(int result, int allSize, int maxPage, byte[] data, int nData, int reserved, byte[] jobj2, int size, byte[] binary, int responder);
}
