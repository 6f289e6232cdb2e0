package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Leaderboard: requestCount entries around userId's rank. The entries go as JSON text.
class Http_Ranking_GetRank extends HttpTask {
    int category;
    String userId;
    int term;
    int requestCount;
    int responder;

    Http_Ranking_GetRank(int category, String userId, int term, int requestCount, int responder) {
        this.category = category;
        this.userId = userId;
        this.term = term;
        this.requestCount = requestCount;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("Ranking_GetRank", false, "category", category, "id", userId, "term", term, "count", requestCount);
    }

    @Override
    final void onReply(JSONObject reply) throws JSONException {
        JSONArray list = reply.getJSONArray("list");
        NvResult(1, list.length(), list.toString().getBytes(), responder);
    }

    @Override
    final void onResult(int result) {
        NvResult(result, 0, null, responder);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
