/*
 * Data fetch request by handle and index; the result handler forwards only the code to native
 * Result.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_GetData extends GetDataRequest {
    Http_GetData(int handle, String index, int responder) {
        super(handle, index, responder);
    }

    @Override
    protected final void onResult(int result) {
        // No size or data is passed, only the code and requestTag.
        Result(result, 0, null, requestTag);
    }

    @Override
    protected native int Result(int result, int recvSize, byte[] data, int requestTag);
}
