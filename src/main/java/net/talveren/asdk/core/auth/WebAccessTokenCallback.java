/*
 * When the access-token exchange succeeds, an AccessTokenTask built from this callback runs on a
 * new thread, which gives the task the authorizer and handler. A failure is logged and reported to
 * the listener as an error.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;

import net.talveren.asdk.core.GreeLogger;

final class WebAccessTokenCallback implements OAuthClient.Callback {
    final WebAuthorizer auth;
    final Handler handler;

    WebAccessTokenCallback(WebAuthorizer auth, Handler handler) {
        this.auth = auth;
        this.handler = handler;
    }

    public final void onSuccess(Object result) {
        new Thread(new AccessTokenTask(this)).start();
    }

    public final void onError(oauth.signpost.exception.OAuthException error) {
        GreeLogger.error(WebAuthorizer.TAG, "Failed to get access token");
        this.auth.listener.onError();
    }
}
