package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.request.ResponseCallback;

import org.apache.http.HeaderIterator;

/**
 * Continues setup after the URLs load. A fresh session token is created before authorize, which
 * appends it to loaded pages.
 */
final class KeyRequestCallback implements ResponseCallback {
    final WebAuthorizer owner;

    KeyRequestCallback(WebAuthorizer param) {
        this.owner = param;
    }

    @Override
    public final void onFailure(int i, HeaderIterator headerIterator, String str) {
        this.owner.listener.onError();
    }

    @Override
    public final void onSuccess(int i, HeaderIterator headerIterator, Object obj) {
        this.owner.sessionToken = TokenUtil.create();
        this.owner.authorize();
    }
}
