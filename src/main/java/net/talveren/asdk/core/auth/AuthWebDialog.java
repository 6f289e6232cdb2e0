/*
 * Popup web dialog that shows an authorization page and watches where it navigates. Its web view
 * client catches two URL prefixes. The restart URL dismisses the dialog, resets the authorizer and
 * starts authorization again. The callback URL dismisses the dialog and hands the parsed URI to a
 * UriHandlerRunnable. Any other URL goes to the base client. The URL given to the constructor is
 * what getEndPoint returns to the base dialog.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.WebView;

import net.talveren.asdk.core.ui.WebViewPopupDialog;
import net.talveren.asdk.core.util.Urls;

final class AuthWebDialog extends WebViewPopupDialog {
    protected String endPoint;
    private AuthWebViewClient webViewClient;

    protected final void createWebViewClient() {
        this.webViewClient = new AuthWebViewClient(getContext());
    }

    protected final int getClosedEvent() {
        return 2;
    }

    protected final String getEndPoint() {
        return this.endPoint;
    }

    protected final int getOpenedEvent() {
        return 1;
    }

    protected final net.talveren.asdk.core.ui.WebViewPopupDialog.PopupDialogWebViewClient getWebViewClient() {
        return this.webViewClient;
    }

    public AuthWebDialog(Context context, String authUrl) {
        super(context);
        switchDismissButton(false);
        this.endPoint = authUrl;
    }

    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = true;
        // The back key is always consumed: it steps back in page history when it
        // can and otherwise does nothing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            WebView view = getWebView();
            if (view.canGoBack()) {
                view.goBack();
            }
        } else {
            used = super.onKeyDown(keyCode, event);
        }
        return used;
    }

    final class AuthWebViewClient extends WebViewPopupDialog.PopupDialogWebViewClient {
        /**
         * Message kept from a form-resubmission prompt that came without a resend message; it is
         * sent at the next prompt.
         */
        private Message pendingResubmission;

        public AuthWebViewClient(Context context) {
            super(context);
        }

        protected final void onDialogClose(String url) {
        }

        /**
         * When a resend message is given, the form is resent and nothing is kept. Otherwise the
         * don't-resend message is stored, and the following prompt sends it.
         */
        public final void onFormResubmission(WebView view, Message dontResend, Message resend) {
            if (this.pendingResubmission != null) {
                this.pendingResubmission.sendToTarget();
            } else {
                this.pendingResubmission = dontResend;
                if (resend != null) {
                    resend.sendToTarget();
                    this.pendingResubmission = null;
                }
            }
        }

        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Closes the dialog and starts authorization over
            if (url.startsWith(Urls.getRestartUrl())) {
                AuthWebDialog.this.dismiss();
                mAuthorizer.resetAuthorization();
                mAuthorizer.authorize(AuthWebDialog.this.mContext, null, null);
                return true;
            }
            // The authorization's redirect ends the dialog and goes to the flow that waits for it.
            if (url.startsWith(Urls.getCallbackUrl())) {
                AuthWebDialog.this.dismiss();
                // run() is called directly, so the URI is handled on the calling thread, after
                // dismiss has been called.
                new UriHandlerRunnable(android.net.Uri.parse(url)).run();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
