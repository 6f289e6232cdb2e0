/*
 * Runs a session update for a setup dialog: it installs a fresh latch, starts a SessionUpdater
 * whose listener points back here, then tells the dialog the session was updated.
 */
package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

final class AsyncSetupRunnable implements Runnable {
    final SetupActivity.SetupDialog parent;

    AsyncSetupRunnable(SetupActivity.SetupDialog parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // A new SetupStartTask waits on this one-count latch until something counts it down.
        SetupActivity.sSignal = new CountDownLatch(1);
        // set listener
        DialogSessionUpdateListener listener = new DialogSessionUpdateListener(this);
        new SessionUpdater(parent.getContext())
                .prepare()
                .setListener(listener)
                .start();
        parent.onSessionUpdated();
    }
}
