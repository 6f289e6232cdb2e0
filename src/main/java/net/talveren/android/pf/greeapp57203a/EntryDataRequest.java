/*
 * Uploads the engine's data by POST with its handle and flag, the bytes carried as base64 text.
 * Success and each failure code both reach the engine through Result with the caller's responder.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONObject;

// Saves the user's data under handle.
abstract class EntryDataRequest extends HttpTask {
    int handle;
    int flag;
    byte[] data;
    int requestTag;

    EntryDataRequest(int handle, int flag, byte[] data, int responder) {
        this.handle = handle;
        this.flag = flag;
        this.data = data;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        request("EntryData", true, "handle", handle, "flag", flag, "data", HttpIf.base64Encode(data));
    }

    @Override
    final void onReply(JSONObject reply) {
        // The reply's fields are not read; an OK status alone counts as success.
        Result(1, requestTag);
    }

    @Override
    final void onResult(int result) {
        Result(result, requestTag);
    }

    protected abstract int Result(int result, int responder);
}
