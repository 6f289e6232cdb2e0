package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;

final class RedirectOAuthCallback implements OAuthClient.Callback {
    final NormalAuthDao owner;

    RedirectOAuthCallback(NormalAuthDao owner) {
        this.owner = owner;
    }

    public final void onSuccess(Object result) {
        // Post-authorize work starts on its own thread before the reset runs on this one, so the
        // two may overlap.
        NormalAuthDao.startPostAuthorizeThread(this.owner);
        this.owner.authorizer.resetAuthorization();
        GreeLogger.debug("NormalAuthDao", "OAuth Authorize is done.");
    }

    public final void onError(oauth.signpost.exception.OAuthException error) {
        AuthSupport.handleError(error, this.owner.context, null, null, new OAuthErrorListener(this));
    }
}
