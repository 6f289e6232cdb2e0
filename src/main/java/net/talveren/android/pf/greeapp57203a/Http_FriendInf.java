/*
 * Friend list request whose result handler passes only the outcome code to native NvResult.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_FriendInf extends FriendInfRequest {
    Http_FriendInf(int responder) {
        super(responder);
    }

    @Override
    protected final void onResult(int result) {
        // Sizes are zero and buffers null; requestTag goes in the responder slot.
        NvResult(
                result,
                0,
                0,
                null,
                0,
                0,
                null,
                0,
                null,
                requestTag);
    }

    @Override
    protected native int NvResult(int result, int allSize, int maxPage, byte[] data, int nData, int reserved, byte[] jobj2, int size, byte[] binary, int responder);
}
