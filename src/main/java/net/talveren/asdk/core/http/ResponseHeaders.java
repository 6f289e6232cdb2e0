/*
 * Walks the headers and stores each Set-Cookie value, with the name matched ignoring case, under
 * the platform base URL whichever host sent it. A null iterator stores nothing.
 */
package net.talveren.asdk.core.http;

import net.talveren.asdk.core.storage.CookieStorage;
import net.talveren.asdk.core.urls.Urls;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;

/**
 * Stores the cookies a platform response sets (the session among them).
 */
public final class ResponseHeaders {
    private ResponseHeaders() {}

    public static void process(HeaderIterator headers) {
        while (headers != null && headers.hasNext()) {
            Header header = headers.nextHeader();
            if ("Set-Cookie".equalsIgnoreCase(header.getName())) {
                CookieStorage.setCookie(Urls.getBaseUrl(), header.getValue());
            }
        }
    }
}
