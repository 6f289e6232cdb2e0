/*
 * Installs a fresh latch so later setups wait, starts a SessionUpdater with a
 * SessionUpdateListener tied to this task, then publishes success on the activity.
 */
package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

final class SetupSignalTask implements Runnable {
    final SetupActivity activity;

    SetupSignalTask(SetupActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        SetupActivity.sSignal = new CountDownLatch(1);
        SessionUpdateListener listener = new SessionUpdateListener(this);
        new SessionUpdater(this.activity).prepare()
                .setListener(listener)
                .start();
        activity.publishSuccess();
    }
}
