/*
 * Resumes WebAuthorizer.startSetup's no-user path after UrlLoader finishes. A failure reports
 * onError. A success creates a fresh session token on the authorizer before calling authorize, so
 * loadPage can append that token to each URL it requests.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.request.ResponseCallback;

import org.apache.http.HeaderIterator;

final class KeyRequestCallback implements ResponseCallback {
    final WebAuthorizer owner;

    KeyRequestCallback(WebAuthorizer authorizer) {
        this.owner = authorizer;
    }

    @Override
    public final void onFailure(int statusCode, HeaderIterator headers, String body) {
        this.owner.listener.onError();
    }

    @Override
    public final void onSuccess(int statusCode, HeaderIterator headers, Object body) {
        this.owner.sessionToken = TokenUtil.create();
        this.owner.authorize();
    }
}
