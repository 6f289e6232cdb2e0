package net.talveren.asdk.core;

import org.apache.http.HeaderIterator;

/**
 * Keeps what a response's headers carry (see core.http.ResponseHeaders).
 */
public final class ResponseHeaders {
    private ResponseHeaders() {}

    public static final class Store {
        private Store() {}

        public static void save(HeaderIterator headers) {
            net.talveren.asdk.core.http.ResponseHeaders.process(headers);
        }
    }
}
