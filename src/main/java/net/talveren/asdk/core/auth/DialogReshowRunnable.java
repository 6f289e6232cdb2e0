/*
 * While the controller's dialog is showing, it calls isUpgradeAvailable and ignores the result. It
 * then installs a fresh latch so a new SetupStartTask waits, and closes the dialog with code 2.
 */
package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

final class DialogReshowRunnable implements Runnable {
    final SetupActivity.SetupDialog.Controller parent;

    DialogReshowRunnable(SetupActivity.SetupDialog.Controller parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        if (parent.owner.isShowing()) {
            parent.mAuthorizer.isUpgradeAvailable();
            SetupActivity.sSignal = new CountDownLatch(1);
            parent.owner.close(2);
        }
    }
}
