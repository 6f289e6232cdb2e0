/*
 * Runnable that reports success to the authorizer's listener, reached through the access-token
 * task's callback.
 */
package net.talveren.asdk.core.auth;

final class SuccessRunnable implements Runnable {
    final AccessTokenTask parent;

    SuccessRunnable(AccessTokenTask parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.callback.auth.listener.onSuccess();
    }
}
