/*
 * Sends a present to user aid through HttpTask.request, carrying the event, item, quantity and
 * message. NvResult receives 1 with the new present id, or request's failure code with id 0.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Sends user aid a present; the answer is its id.
class Http_PresentSet extends HttpTask {
    String aid;
    int eid;
    int itemId;
    int quantity;
    String mes;
    int responder;

    /**
     * The constructor's handler argument becomes the responder echoed back in every NvResult.
     */
    Http_PresentSet(String aid, int eid, int itemId, int quantity, String mes, int handler) {
        this.aid = aid;
        this.eid = eid;
        this.itemId = itemId;
        this.quantity = quantity;
        this.mes = mes;
        responder = handler;
    }

    @Override
    final void doRequest() {
        request("PresentSet", false, "aid", aid, "eid", eid, "itemid", itemId, "quantity", quantity, "mes", mes);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // A reply without present_id ends in request's catch, giving NvResult(-2, 0, responder).
        NvResult(1, reply.getInt("present_id"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, responder);
    }

    protected native int NvResult(int result, int presentId, int responder);
}
