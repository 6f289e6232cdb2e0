package net.talveren.android.pf.greeapp57203a;

// Leaderboard: a page of ten from rank start; mode 1 ranks the user's friends. The entries go as JSON text.
class Http_Ranking_GetLeaderBoard1 extends ListRequest {
    int category;
    int mode;
    int start;

    Http_Ranking_GetLeaderBoard1(int category, int mode, int start, int responder) {
        super(responder);
        this.category = category;
        this.mode = mode;
        this.start = start;
    }

    @Override
    final void doRequest() {
        request("Ranking_GetLeaderBoard1", false, "category", category, "mode", mode, "start", start);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
