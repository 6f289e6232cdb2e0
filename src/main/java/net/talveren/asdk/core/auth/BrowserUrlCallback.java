/*
 * Receives the authorize URL made by the OAuth client and opens it. With target=browser on the
 * start URI it opens in the external browser; any other target goes through
 * WebAuthorizer.launchAuthorizeUrl. An OAuth error, or a browser that cannot be opened, reaches
 * the authorizer's listener as an error.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.Injector;
import net.talveren.asdk.core.util.BrowserLauncher;

final class BrowserUrlCallback implements OAuthClient.Callback {
    final WebAuthorizer auth;
    final Uri uri;

    BrowserUrlCallback(WebAuthorizer auth, Uri uri) {
        this.auth = auth;
        this.uri = uri;
    }

    public final void onSuccess(Object result) {
        String url = (String) result;
        if ("browser".equals(this.uri.getQueryParameter("target"))) {
            // Before the browser opens, the auth DAO is bound to this flow's service, context and
            // listener, and SSO is switched off.
            AuthDao dao = Injector.get(AuthDao.class);
            dao.setup(this.auth.service, this.auth.context, this.auth.listener);
            dao.setSsoEnabled(false);
            if (!BrowserLauncher.open(this.auth.context, url)) {
                this.auth.listener.onError();
            }
        } else {
            WebAuthorizer.launchAuthorizeUrl(this.auth, url);
        }
    }

    public final void onError(oauth.signpost.exception.OAuthException error) {
        this.auth.listener.onError();
    }
}
