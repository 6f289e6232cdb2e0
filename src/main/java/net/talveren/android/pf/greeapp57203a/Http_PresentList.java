package net.talveren.android.pf.greeapp57203a;

// The user's presents not yet used, as JSON text.
class Http_PresentList extends ListRequest {
    Http_PresentList(int responder) {
        super(responder);
    }

    @Override
    final void doRequest() {
        request("PresentList", false);
    }

    protected native int NvResult(int result, int count, byte[] data, int responder);
}
