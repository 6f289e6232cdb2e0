/*
 * Receives the request-token result that WebAuthorizerHandler asks for. A success loads the
 * returned URL through the WebAuthorizer. A failure passes the exception to AuthErrorHandler, with
 * ErrorRetryCallback reporting onError afterwards. Both paths then refresh the service's session.
 */
package net.talveren.asdk.core.auth;

import oauth.signpost.exception.OAuthException;

final class SsoFallbackCallback implements AuthService.Callback<String> {
    final WebAuthorizerHandler handler;

    SsoFallbackCallback(WebAuthorizerHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onError(OAuthException error) {
        AuthErrorHandler.handle(error, this.handler.owner.context, null, null, new ErrorRetryCallback(this));
        this.handler.owner.service.refreshSession();
    }

    @Override
    public final void onSuccess(String url) {
        this.handler.owner.loadPage(url);
        this.handler.owner.service.refreshSession();
    }
}
