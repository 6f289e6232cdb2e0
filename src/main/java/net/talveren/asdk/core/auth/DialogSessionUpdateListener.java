/*
 * When a session update names a terms page, opens it in the setup activity that owns the runnable,
 * with no dismiss listener.
 */
package net.talveren.asdk.core.auth;

final class DialogSessionUpdateListener implements SessionUpdater.Listener {
    final AsyncSetupRunnable runnable;

    DialogSessionUpdateListener(AsyncSetupRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onAgreementUrl(String url) {
        SessionUpdater.showAgreement(runnable.parent.activity, url, null);
    }
}
