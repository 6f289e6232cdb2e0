/*
 * Once the user has loaded, the stored access token is read and login starts. A failed load is
 * reported as an error to the authorizer's listener.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;

final class TokenRequestCallback implements ResponseListener {
    final NativeAppAuthorizer owner;

    TokenRequestCallback(NativeAppAuthorizer owner) {
        this.owner = owner;
    }

    public final void onFailure(int statusCode, HeaderIterator headers, String response) {
        this.owner.listener.onError();
    }

    public final void onSuccess(int statusCode, HeaderIterator headers, Object value) {
        this.owner.accessToken = AccessTokenStore.getToken();
        this.owner.startLogin();
    }
}
