package net.talveren.asdk.core.request;

import java.util.Map;

/**
 * Sends a request and waits: the handler has run, on the calling thread, when send returns.
 */
public final class RequestSender {
    /** method is a HttpMethods index; signed signs with the user's token. */
    public void send(String url, int method, Map<String, Object> params, boolean signed, ResponseHandler<String> handler) {
        ResponseHolder<String> holder = new Request(url, HttpMethods.Method.fromIndex(method)).setParams(params)
                .setSigningMode(signed ? Signing.Mode._USER : Signing.Mode._NONE).execute(new DefaultResponseParser());
        new NoticeListener<String>(handler).handleResponse(holder);
    }
}
