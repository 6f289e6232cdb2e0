/*
 * File fetch request; native Result receives the code, size and data.
 */
package net.talveren.android.pf.greeapp57203a;

class Http_GetFile extends GetFileRequest {
    Http_GetFile(String text, int responder) {
        super(text, responder);
    }

    @Override
    protected native int Result(int result, int size, byte[] data, int responder);

}
