/*
 * Requests the data stored under handle and index, then decodes the reply's base64 data field. The
 * decoded bytes and their length go to Result with the caller's tag.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Reads back the user's data saved under handle.
abstract class GetDataRequest extends HttpTask {
    int handle;
    String index;
    int requestTag;

    GetDataRequest(int handle, String index, int responder) {
        this.handle = handle;
        this.index = index;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("GetData", false, "handle", handle, "index", index);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // A reply without data throws JSONException, which request catches and turns into
        // onResult(-2).
        byte[] data = HttpIf.base64Decode(reply.getString("data"));
        Result(1, data.length, data, requestTag);
    }

    protected abstract int Result(int result, int recvSize, byte[] data, int requestTag);
}
