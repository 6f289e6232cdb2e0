/*
 * Receives the authorize URL from the request-token retry that NativeAppAuthorizerHandler starts.
 * On success the URL opens in a browser, and if no browser takes it the listener gets onError. On
 * an error the handler is told through a VerifierCallback. Either way the service then refreshes
 * the session.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.util.BrowserLauncher;

import oauth.signpost.exception.OAuthException;

/**
 * Web fallback when the platform app could not authorize: the authorize page opens in a browser.
 */
final class RetryAuthorizeCallback implements OAuthClient.Callback {
    final NativeAppAuthorizerHandler authHandler;

    RetryAuthorizeCallback(NativeAppAuthorizerHandler authHandler) {
        this.authHandler = authHandler;
    }

    public final void onSuccess(Object result) {
        if (!BrowserLauncher.open(authHandler.owner.context, (String) result)) {
            authHandler.owner.listener.onError();
        }
        authHandler.owner.service.refreshSession();
    }

    public final void onError(OAuthException error) {
        AuthSupport.handleError(error, authHandler.owner.context, null, null, new VerifierCallback(this));
        authHandler.owner.service.refreshSession();
    }
}
