/*
 * Continues WebAuthorizer's app-based login. A request-token URL goes to
 * SetupActivity.requestAuthorization along with the package name from Core and the authorizer's
 * listener and handler. A failure only reports onError to that listener and drops the exception.
 */
package net.talveren.asdk.core.auth;

import oauth.signpost.exception.OAuthException;
import net.talveren.asdk.core.Core;

final class AuthRequestCallback implements AuthService.Callback<String> {
    final WebAuthorizer owner;

    AuthRequestCallback(WebAuthorizer authorizer) {
        this.owner = authorizer;
    }

    @Override
    public final void onError(OAuthException error) {
        this.owner.listener.onError();
    }

    @Override
    public final void onSuccess(String url) {
        SetupActivity.requestAuthorization(this.owner.context, url, Core.getInstance().getGreeAppPackageName(), this.owner.listener, this.owner.handler);
    }
}
