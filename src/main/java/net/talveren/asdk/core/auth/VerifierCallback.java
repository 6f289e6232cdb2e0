/*
 * Error listener that passes a failed verifier retry to the native authorizer's listener as an
 * error.
 */
package net.talveren.asdk.core.auth;

final class VerifierCallback implements AuthSupport.ErrorListener {
    final RetryAuthorizeCallback parent;

    VerifierCallback(RetryAuthorizeCallback parent) {
        this.parent = parent;
    }

    public final void onError() {
        this.parent.authHandler.owner.listener.onError();
    }
}
