/*
 * Posts one score record: the mode as category, six ints, and the data as base64. An OK reply
 * hands the rank to NvResult with 1; a failure hands its code with rank 0.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// Posts the user's score (data0 ranks) with its other values; the answer is the rank.
class Http_Ranking_SetScoreData extends HttpTask {
    int mode;
    int[] values;
    byte[] data;
    int responder;

    Http_Ranking_SetScoreData(int mode, int data0, int data1, int data2, int data3, int data4, int data5, byte[] data, int responder) {
        this.mode = mode;
        // The six ints are kept in order, so values[0] is data0, sent as score, and values[1] to
        // values[5] go out as data1 to data5.
        values = new int[]{data0, data1, data2, data3, data4, data5};
        this.data = data;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("Ranking_SetScoreData", true, "category", mode, "score", values[0], "data1", values[1], "data2", values[2],
                "data3", values[3], "data4", values[4], "data5", values[5], "data", HttpIf.base64Encode(data));
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        NvResult(1, reply.getInt("rank"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, responder);
    }

    protected native int NvResult(int result, int rank, int responder);
}
