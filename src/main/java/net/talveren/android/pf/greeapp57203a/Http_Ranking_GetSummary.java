/*
 * Fetches one category's ranking summary. An OK reply hands count, rank and score to NvResult with
 * 1, and each failure hands the code with all three at 0.
 */
package net.talveren.android.pf.greeapp57203a;

import org.json.JSONException;
import org.json.JSONObject;

// A ranking's size and the user's rank and score in it.
class Http_Ranking_GetSummary extends HttpTask {
    int category;
    int responder;

    Http_Ranking_GetSummary(int category, int responder) {
        this.category = category;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("Ranking_GetSummary", false, "category", category);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        // A missing count, rank or score makes request report -2 instead.
        NvResult(1, reply.getInt("count"), reply.getInt("rank"), reply.getInt("score"), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, 0, 0, responder);
    }

    protected native int NvResult(int result, int count, int rank, int score, int responder);
}
