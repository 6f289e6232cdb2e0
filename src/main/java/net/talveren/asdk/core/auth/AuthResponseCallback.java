/*
 * Response listener for a request made by the web authorizer. A failure is logged under the
 * authorizer's tag with its status code and body, then reported to the authorizer's listener as an
 * error.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

final class AuthResponseCallback implements ResponseListener {
    final WebAuthorizer auth;

    AuthResponseCallback(WebAuthorizer auth) {
        this.auth = auth;
    }

    public final void onFailure(int statusCode, HeaderIterator headers, String response) {
        GreeLogger.error(WebAuthorizer.TAG, "Response failure, code: " + statusCode + " with response: " + response);
        this.auth.listener.onError();
    }

    public final void onSuccess(int statusCode, HeaderIterator headers, Object value) {
        String response = (String) value;
        GreeLogger.error(WebAuthorizer.TAG, "Response success, code: " + statusCode + " with response: " + response);
        this.auth.listener.onError();
    }
}
