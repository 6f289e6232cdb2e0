/*
 * Handles the result of the authorize-URL request that SetupActivityHandler starts. On success,
 * the returned string goes to the dialog's showResult. With no dialog, the setup listener gets
 * onError and the activity finishes. Failures go to AuthErrorHandler, with the dialog's web view
 * and client when a dialog exists, and DialogCancelCallback closes things up afterwards.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.oauth.client.exception.AuthException;

final class DialogAuthorizeCallback implements Authorizer.AuthorizeListener {
    final SetupActivityHandler handler;

    DialogAuthorizeCallback(SetupActivityHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Object resp) {
        // The result must be a String, and any other type throws ClassCastException here.
        final String message = (String) resp;

        handler.activity.mAuthorizer.refreshSession();

        if (handler.activity.mDialog != null) {
            handler.activity.mDialog.showResult(message);
        } else {
            if (SetupActivity.sSetupListener != null) {
                SetupActivity.sSetupListener.onError();
            }
            handler.activity.finish();
        }
    }

    @Override
    public void onFailure(AuthException error) {
        GreeWebView webView = (handler.activity.mDialog != null)
                ? handler.activity.mDialog.webView
                : null;
        WebViewPopupDialog.PopupDialogWebViewClient webViewClient = (handler.activity.mDialog != null)
                ? handler.activity.mDialog.getWebViewClient()
                : null;
        AuthErrorHandler.handle(error, handler.activity, webView,
                webViewClient, new DialogCancelCallback(this));
        handler.activity.mAuthorizer.refreshSession();
    }
}
