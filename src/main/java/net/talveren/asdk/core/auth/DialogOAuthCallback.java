/*
 * Handles the OAuth authorize result while a setup dialog may be showing. Success tells the dialog
 * it is authorized and resets the authorizer. Failure goes to AuthErrorHandler, and
 * OAuthDismissCallback then chooses whether to close, cancel or finish.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.oauth.client.exception.AuthException;

final class DialogOAuthCallback implements Authorizer.AuthorizeListener {
    final SetupActivity activity;

    DialogOAuthCallback(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object result) {
        // The exchange resets after every successful authorization, even when there is no dialog to
        // notify.
        if (activity.mDialog != null) {
            activity.mDialog.onAuthorized();
        }
        activity.mAuthorizer.resetAuthorization();

        GreeLogger.debug("SetupActivity", "OAuth Authorize is done.");
    }

    @Override
    public void onFailure(AuthException error) {
        // The web view and its client are passed only when a dialog exists; otherwise both go in
        // as null. The error itself is handed to OAuthDismissCallback so it can keep a showing
        // dialog open on a retryable failure.
        GreeWebView webView = (activity.mDialog != null)
                ? activity.mDialog.webView
                : null;
        WebViewPopupDialog.PopupDialogWebViewClient webViewClient = (activity.mDialog != null)
                ? activity.mDialog.getWebViewClient()
                : null;
        AuthErrorHandler.handle(error, activity, webView, webViewClient,
                new OAuthDismissCallback(this, error));
    }
}
