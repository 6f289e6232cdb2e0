package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

/**
 * Updates the session after the access token came, then reports success, after the terms page when
 * the session names one.
 */
final class AccessTokenTask implements Runnable {
    final WebAccessTokenCallback callback;
    String agreementUrl;

    AccessTokenTask(WebAccessTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        SetupActivity.sSignal = new CountDownLatch(1);
        SessionUpdater updater = new SessionUpdater(callback.auth.context).prepare();
        updater.start();
        agreementUrl = updater.agreementUrl;
        callback.handler.post(agreementUrl == null ? new SuccessRunnable(this) : new AccessTokenDialogTask(this));
    }
}
