/*
 * Handles the setup result of a logout flow: cancel and error reach only the logout listener. On
 * success it clears the service's session store, reports onLogout and dispatches through the
 * tracker. It then restarts setup with the same context and authorize listener, a null service
 * code and mode -2, so a fresh setup follows the logout.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.api.auth.Authorizer;

final class LogoutAuthListener implements SetupActivity.SetupListener {
    final Authorizer.AuthorizeListener authCallback;
    final Authorizer.LogoutListener callback;
    final Authorizer.UpdatedLocalUserListener extraCallback;
    final Context context;
    final AuthService owner;

    LogoutAuthListener(AuthService service, Authorizer.LogoutListener callback, Context context, Authorizer.AuthorizeListener authCallback) {
        this.owner = service;
        this.callback = callback;
        this.context = context;
        this.authCallback = authCallback;
        // Always null, so the restarted setup gets no local user listener.
        this.extraCallback = null;
    }

    @Override
    public final void onCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
    }

    @Override
    public final void onError() {
        if (this.callback != null) {
            this.callback.onError();
        }
    }

    @Override
    public final void onSuccess() {
        this.owner.sessionStore.clear();
        if (this.callback != null) {
            this.callback.onLogout();
        }
        this.owner.tracker.dispatch(0, 7, null, null);
        this.owner.setupWithListener(this.context, null, this.authCallback, this.extraCallback, -2);
    }
}
