package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Leaderboard: requestCount entries from startRank. The entries go as JSON text.
class Http_Ranking_GetLeaderBoard2 extends HttpTask {
    int category;
    int term;
    int startRank;
    int requestCount;
    int responder;

    Http_Ranking_GetLeaderBoard2(int category, int term, int startRank, int requestCount, int responder) {
        this.category = category;
        this.term = term;
        this.startRank = startRank;
        this.requestCount = requestCount;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("Ranking_GetLeaderBoard2", false, "category", category, "term", term, "start", startRank, "count", requestCount);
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
