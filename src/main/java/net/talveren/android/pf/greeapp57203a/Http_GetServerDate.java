package net.talveren.android.pf.greeapp57203a;

/**
 * Server date request whose result handler forwards the code alone to native Result.
 */
class Http_GetServerDate extends GetServerDateRequest {
    Http_GetServerDate(int responder) {
        super(responder);
    }

    @Override
    protected final void onResult(int result) {
        // Body and data stay null; only the code and requestTag reach native code.
        Result(result, null, null, requestTag);
    }

    @Override
    protected native int Result(int result, byte[] body, byte[] data, int requestTag);
}
