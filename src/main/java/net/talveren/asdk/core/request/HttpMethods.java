package net.talveren.asdk.core.request;

/**
 * The HTTP methods a request may use, by index: 0 GET, 1 POST, 2 PUT, 3 DELETE.
 */
public final class HttpMethods {
    private HttpMethods() {}

    public enum Method {
        GET, POST, PUT, DELETE;

        public static Method fromIndex(int index) {
            return values()[index];
        }
    }
}
