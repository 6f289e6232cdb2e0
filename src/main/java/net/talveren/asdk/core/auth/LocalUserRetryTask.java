/*
 * Calls load on the callback's owner again each time it is run.
 */
package net.talveren.asdk.core.auth;

final class LocalUserRetryTask implements Runnable {
    final LocalUserUpdateCallback callback;

    LocalUserRetryTask(LocalUserUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.owner.load();
    }
}
