package net.talveren.asdk.core.request;

import org.apache.http.HeaderIterator;

/**
 * Result of a request: the parsed body on a 2xx status, else the body text. ResponseHandler,
 * ResponseListener and RequestListener are other names for it.
 */
public interface ResponseCallback<T> {
    void onSuccess(int statusCode, HeaderIterator headers, T body);

    void onFailure(int statusCode, HeaderIterator headers, String body);
}
