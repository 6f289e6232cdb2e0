/*
 * Runs on the callback's handler to show the terms page, then leaves dismissal to a
 * DismissCallback holding this task.
 */
package net.talveren.asdk.core.auth;

final class AccessTokenDialogTask implements Runnable {
    final AccessTokenTask task;

    AccessTokenDialogTask(AccessTokenTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        SessionUpdater.showAgreement(task.callback.auth.context, task.agreementUrl, new DismissCallback(this));
    }
}
