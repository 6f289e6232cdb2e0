/*
 * Requests requestCount leaderboard entries near userId in one category and term. Only doRequest
 * is its own, so the reply goes through ListRequest's handling to the native NvResult.
 */
package net.talveren.android.pf.greeapp57203a;

// Leaderboard: requestCount entries around userId's rank. The entries go as JSON text.
class Http_Ranking_GetRank extends ListRequest {
    int category;
    String userId;
    int term;
    int requestCount;

    Http_Ranking_GetRank(int category, String userId, int term, int requestCount, int responder) {
        super(responder);
        this.category = category;
        this.userId = userId;
        this.term = term;
        this.requestCount = requestCount;
    }

    @Override
    final void doRequest() {
        // userId goes out under the key id, separate from the user_id that request adds for the
        // caller.
        request("Ranking_GetRank", false, "category", category, "id", userId, "term", term, "count", requestCount);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
