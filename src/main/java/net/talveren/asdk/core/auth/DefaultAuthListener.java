/*
 * Fans setup results out to the owning AuthService's authListener and then its secondaryListener,
 * skipping whichever is null. On success it first completes authorization on the service and loads
 * notifications for the service's context, so both listeners run after that state is in place.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.notifications.Notifications;

final class DefaultAuthListener implements SetupActivity.SetupListener {
    final AuthService owner;

    DefaultAuthListener(AuthService service) {
        this.owner = service;
    }

    @Override
    public final void onCancel() {
        if (this.owner.authListener != null) {
            this.owner.authListener.onCancel();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onCancel();
        }
    }

    @Override
    public final void onError() {
        if (this.owner.authListener != null) {
            this.owner.authListener.onError();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onError();
        }
    }

    @Override
    public final void onSuccess() {
        AuthService.completeAuthorization(this.owner);
        Notifications.Loader.load(this.owner.context);
        if (this.owner.authListener != null) {
            this.owner.authListener.onAuthorized();
        }
        if (this.owner.secondaryListener != null) {
            this.owner.secondaryListener.onAuthorized();
        }
    }
}
