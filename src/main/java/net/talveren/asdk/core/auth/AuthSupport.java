/*
 * Static helpers for the login setups: handleError passes an OAuth failure to AuthErrorHandler and
 * adapts its completion to the simpler ErrorListener, and requestAppList asks the platform server
 * which apps can authorize this app.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;

import net.talveren.asdk.core.request.HttpMethods;
import net.talveren.asdk.core.request.ResponseCallback;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.urls.Urls;

import oauth.signpost.exception.OAuthException;

/**
 * The installed-apps list and error handling for the login setups.
 */
final class AuthSupport {
    interface ErrorListener {
        void onError();
    }

    private AuthSupport() {
    }

    static void handleError(OAuthException error, Context context, GreeWebView webView, WebViewPopupDialog.PopupDialogWebViewClient client, final ErrorListener listener) {
        // Called from AuthErrorHandler's main-thread runnable after the toast, so the error
        // listener also runs on the main thread.
        AuthErrorHandler.handle(error, context, webView, client, new AuthErrorHandler.OnHandledListener() {
            public void onHandled() {
                listener.onError();
            }
        });
    }

    /** The platform apps that can authorize this app, as {"entry":[{"package":...}]}. */
    static void requestAppList(String accessToken, ResponseCallback listener) {
        // The token is URI-encoded so that characters such as & or = in it cannot split the query.
        AuthService.send(Urls.getBaseUrl() + "/oauth/apps?token=" + Uri.encode(accessToken), HttpMethods.Method.GET, listener);
    }
}
