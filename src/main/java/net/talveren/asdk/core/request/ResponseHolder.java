package net.talveren.asdk.core.request;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.message.BasicHeaderIterator;

/**
 * A response: status, headers and parsed body.
 */
public class ResponseHolder<T> {
    protected int statusCode;
    protected Header[] headers;
    protected T body;

    public ResponseHolder(int statusCode, Header[] headers, T body) {
        this.statusCode = statusCode;
        this.headers = headers;
        this.body = body;
    }

    public ResponseHolder(ResponseHolder<T> holder) {
        this(holder.statusCode, holder.headers, holder.body);
    }

    /** A new iterator over the headers on every call. */
    public HeaderIterator getHeaders() {
        return new BasicHeaderIterator(headers, null);
    }
}
