/*
 * Requests a slice of one category's leaderboard for a term. Only doRequest is overridden, so
 * reply handling is inherited from ListRequest and reaches the engine through the native NvResult.
 */
package net.talveren.android.pf.greeapp57203a;

// Leaderboard: requestCount entries from startRank. The entries go as JSON text.
class Http_Ranking_GetLeaderBoard2 extends ListRequest {
    int category;
    int term;
    int startRank;
    int requestCount;

    Http_Ranking_GetLeaderBoard2(int category, int term, int startRank, int requestCount, int responder) {
        super(responder);
        this.category = category;
        this.term = term;
        this.startRank = startRank;
        this.requestCount = requestCount;
    }

    @Override
    final void doRequest() {
        // The wire names differ from the Java ones: startRank is sent as start and requestCount as
        // count.
        request("Ranking_GetLeaderBoard2", false, "category", category, "term", term, "start", startRank, "count", requestCount);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
