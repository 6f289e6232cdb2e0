/*
 * Shows the terms page in the task's activity; the DismissListener built from this listener learns
 * when the page closes.
 */
package net.talveren.asdk.core.auth;

final class SessionUpdateListener implements SessionUpdater.Listener {
    final SetupSignalTask task;

    SessionUpdateListener(SetupSignalTask task) {
        this.task = task;
    }

    @Override
    public void onAgreementUrl(String url) {
        SessionUpdater.showAgreement(task.activity, url, new DismissListener(this));
    }
}
