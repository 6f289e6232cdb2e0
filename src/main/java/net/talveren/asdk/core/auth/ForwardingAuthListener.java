/*
 * Relays setup outcomes to a caller-supplied AuthorizeListener and then to the owning
 * AuthService's secondaryListener, each only if non-null. Unlike DefaultAuthListener, success here
 * only notifies: it does not complete authorization on the service or load notifications. The
 * service's own authListener is never called.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.api.auth.Authorizer;

final class ForwardingAuthListener implements SetupActivity.SetupListener {
    final Authorizer.AuthorizeListener callback;
    final AuthService owner;

    ForwardingAuthListener(AuthService service, Authorizer.AuthorizeListener callback) {
        this.owner = service;
        this.callback = callback;
    }

    @Override
    public final void onCancel() {
        if (this.callback != null) {
            this.callback.onCancel();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onCancel();
        }
    }

    @Override
    public final void onError() {
        if (this.callback != null) {
            this.callback.onError();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onError();
        }
    }

    @Override
    public final void onSuccess() {
        if (this.callback != null) {
            this.callback.onAuthorized();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onAuthorized();
        }
    }
}
