/*
 * Redeems one present by id. On an OK reply NvResult gets 1 with the item id and quantity read
 * from the reply; on failure it gets the code with both set to 0.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Uses one of the user's presents; the answer is its item and quantity.
class Http_PresentUse extends HttpTask {
    int presentId;
    int responder;

    Http_PresentUse(int presentId, int responder) {
        this.presentId = presentId;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("PresentUse", false, "present_id", presentId);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // Both keys must be present; either one missing turns the call into NvResult(-2, 0, 0,
        // responder).
        NvResult(1, reply.getInt("itemid"), reply.getInt("quantity"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, 0, responder);
    }

    protected native int NvResult(int result, int itemId, int quantity, int responder);
}
