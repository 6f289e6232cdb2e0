/*
 * Once the request token's authorize URL is ready, authorization goes to the installed app through
 * SetupActivity, with the app package name from Core and the owner's listener and handler. An
 * OAuth error goes straight to the listener.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.Core;

final class NativeAppAuthorizeCallback implements OAuthClient.Callback {
    final NativeAppAuthorizer owner;

    NativeAppAuthorizeCallback(NativeAppAuthorizer owner) {
        this.owner = owner;
    }

    public final void onSuccess(Object result) {
        String url = (String) result;
        SetupActivity.requestAuthorization(this.owner.context, url, Core.getInstance().getGreeAppPackageName(), this.owner.listener, this.owner.handler);
    }

    public final void onError(oauth.signpost.exception.OAuthException error) {
        this.owner.listener.onError();
    }
}
