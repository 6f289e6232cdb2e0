/*
 * Has the engine fill sixteen ints and two 256-byte buffers, then posts them as a JSON array and
 * two base64 strings. NvResult gets 1 on an OK reply, or request's failure code.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONObject;

// Registers the user's profile: the engine fills the values, a private and an open part.
abstract class EntryUserDataRequest extends HttpTask {
    int handle;
    int requestTag;

    EntryUserDataRequest(int handle, int responder) {
        this.handle = handle;
        requestTag = responder;
    }

    @Override
    final void doRequest() {
        // The sizes are fixed here, so the engine must write no more than 16 ints and 256 bytes
        // into each buffer. All 256 bytes are sent, however many it filled.
        int[] aiData = new int[16];
        byte[] abPrivate = new byte[256];
        byte[] abOpen = new byte[256];
        NvGetUserEntryData(aiData, abPrivate, abOpen);
        JSONArray ai = new JSONArray();
        for (int value : aiData) {
            ai.put(value);
        }
        request("EntryUserData", true, "handle", handle, "ai", ai,
                "private", HttpIf.base64Encode(abPrivate), "open", HttpIf.base64Encode(abOpen));
    }

    @Override
    final void onReply(JSONObject reply) {
        NvResult(1);
    }

    @Override
    final void onResult(int result) {
        NvResult(result);
    }

    protected abstract int NvGetUserEntryData(int[] aiData, byte[] abPrivate, byte[] abOpen);

    protected abstract int NvResult(int result);
}
