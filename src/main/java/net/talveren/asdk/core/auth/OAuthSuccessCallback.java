/*
 * Handles the OAuth authorize result when no dialog is involved. Success starts a background
 * session update, resets the authorizer and clears mNoPopup.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.oauth.client.exception.AuthException;

final class OAuthSuccessCallback implements Authorizer.AuthorizeListener {
    final SetupActivity activity;

    OAuthSuccessCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The session update starts before the reset. mNoPopup is cleared only after both.
        activity.updateInBackground();
        activity.mAuthorizer.resetAuthorization();

        GreeLogger.debug("SetupActivity", "OAuth Authorize is done.");

        activity.mNoPopup = false;
    }

    @Override
    public void onFailure(AuthException error) {
        // No web view or client is passed. After handling, OAuthErrorCallback reports onError,
        // finishes the activity and resets authorization.
        AuthErrorHandler.handle(error, activity, null, null, new OAuthErrorCallback(this));
    }
}
