package net.talveren.android.pf.greeapp57203a;

// Users to befriend: those registered who are not yet the user's friends, as JSON text.
class Http_RecommendedFriend extends ListRequest {
    Http_RecommendedFriend(int responder) {
        super(responder);
    }

    @Override
    final void doRequest() {
        request("RecommendedFriend", false);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
