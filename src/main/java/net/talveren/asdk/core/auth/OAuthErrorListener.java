/*
 * Passes a handled OAuth error on to the authorization's callback as onError, and does nothing
 * when no callback is set.
 */
package net.talveren.asdk.core.auth;

final class OAuthErrorListener implements AuthSupport.ErrorListener {
    final RedirectOAuthCallback owner;

    OAuthErrorListener(RedirectOAuthCallback owner) {
        this.owner = owner;
    }

    public final void onError() {
        if (owner.owner.callback != null) {
            owner.owner.callback.onError();
        }
    }
}
