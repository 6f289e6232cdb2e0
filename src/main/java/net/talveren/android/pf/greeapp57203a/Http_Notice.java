/*
 * Notice request whose result handler reports the outcome through two native callbacks.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_Notice extends NoticeRequest {
    Http_Notice(int responder) {
        super(responder);
    }

    @Override
    final void onResult(int result) {
        // Both callbacks run, NvResult1 first; NvResult2 receives result in its category slot as
        // well.
        NvResult1(result, 0, 0, null, null, 0, null, null, requestTag);
        NvResult2(result, result, 0, 0, null, null, requestTag);
    }

    @Override
    protected native int NvResult1(int result, int category, int kind, byte[] lobo, byte[] param, int responder2, byte[] reserved1, byte[] reserved2, int responder);

    @Override
    protected native int NvResult2(int result, int category, int kind, int responder2, byte[] reserved1, byte[] reserved2, int responder);

}
