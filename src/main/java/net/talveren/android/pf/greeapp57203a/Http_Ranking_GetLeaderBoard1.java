package net.talveren.android.pf.greeapp57203a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Leaderboard: a page of ten from rank start; mode 1 ranks the user's friends. The entries go as JSON text.
class Http_Ranking_GetLeaderBoard1 extends HttpTask {
    int category;
    int mode;
    int start;
    int responder;

    Http_Ranking_GetLeaderBoard1(int category, int mode, int start, int responder) {
        this.category = category;
        this.mode = mode;
        this.start = start;
        this.responder = responder;
    }

    @Override
    final void doRequest() {
        request("Ranking_GetLeaderBoard1", false, "category", category, "mode", mode, "start", start);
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
