/*
 * Runs once AuthErrorHandler has dealt with a failed SSO fallback, and reports onError to the
 * WebAuthorizer listener reached through the fallback's handler.
 */
package net.talveren.asdk.core.auth;

final class ErrorRetryCallback implements AuthErrorHandler.OnHandledListener {
    final SsoFallbackCallback parent;

    ErrorRetryCallback(SsoFallbackCallback fallback) {
        this.parent = fallback;
    }

    @Override
    public final void onHandled() {
        this.parent.handler.owner.listener.onError();
    }
}
