/*
 * Logs an authorization failure, then on the main thread shows a long toast with the
 * auth_error_message string and calls the listener.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.ResourceUtil;
import net.talveren.asdk.core.ui.GreeWebView;
import net.talveren.asdk.core.ui.WebViewPopupDialog;

/**
 * Tells the user that an authorization step failed, then hands on.
 */
final class AuthErrorHandler {
    interface OnHandledListener {
        void onHandled();
    }

    private AuthErrorHandler() {
    }

    static void handle(Exception error, final Context context, GreeWebView webView, WebViewPopupDialog.PopupDialogWebViewClient client, final OnHandledListener listener) {
        GreeLogger.error("AuthErrorHandler", String.valueOf(error));
        // Posted to the main looper because a Toast needs a looper thread and callers may be on a
        // worker; the listener therefore runs only after handle has returned and the toast is
        // shown.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, ResourceUtil.getStringId("auth_error_message"), Toast.LENGTH_LONG).show();
                listener.onHandled();
            }
        });
    }
}
