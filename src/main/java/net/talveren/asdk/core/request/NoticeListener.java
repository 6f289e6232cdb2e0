/*
 * handleResponse splits on the status. 200 to 299 reaches onSuccess with the parsed body. Anything
 * else, including status 0 from a request that could not be made, goes through notifyFailure,
 * which subclasses may override.
 */
package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

/**
 * Hands a response to its callback: a 2xx status as success, any other as failure.
 */
public class NoticeListener<T> {
    private final ResponseCallback<T> callback;

    public NoticeListener(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    public void handleResponse(ResponseHolder<T> holder) {
        if (holder.statusCode >= 200 && holder.statusCode < 300) {
            callback.onSuccess(holder.statusCode, holder.getHeaders(), holder.body);
        } else {
            // Example: a 404 with a null body yields the text "status 404".
            notifyFailure(holder.statusCode, holder.getHeaders(), holder.body == null ? null : holder.body.toString(),
                    "status " + holder.statusCode);
        }
    }

    protected void notifyFailure(int statusCode, HeaderIterator headers, String body, String message) {
        callback.onFailure(statusCode, headers, body != null ? body : message);
    }
}
