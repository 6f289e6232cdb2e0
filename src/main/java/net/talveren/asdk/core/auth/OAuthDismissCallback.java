package net.talveren.asdk.core.auth;

import net.talveren.oauth.client.exception.AuthException;
import net.talveren.oauth.client.exception.RetryableAuthException;

final class OAuthDismissCallback implements AuthErrorHandler.OnHandledListener {
    final DialogOAuthCallback parent;
    final AuthException response;

    OAuthDismissCallback(DialogOAuthCallback parent, AuthException response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void onHandled() {
        // A showing dialog stays open on a RetryableAuthException and otherwise closes with code
        // 3. A hidden dialog is cancelled and the activity finished. The reset runs on every path.
        if (parent.activity.mDialog != null) {
            if (parent.activity.mDialog.isShowing()) {
                if (!(response instanceof RetryableAuthException)) {
                    parent.activity.mDialog.close(3);
                }
            } else {
                parent.activity.mDialog.finishCancel();
                parent.activity.finish();
            }
        } else {
            parent.activity.finish();
        }
        parent.activity.mAuthorizer.resetAuthorization();
    }
}
