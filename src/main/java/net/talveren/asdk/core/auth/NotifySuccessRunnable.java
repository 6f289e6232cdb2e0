/*
 * Main-thread task that reports success to the DAO's listener, and skips the call when setup has
 * set no listener.
 */
package net.talveren.asdk.core.auth;

final class NotifySuccessRunnable implements Runnable {
    final NormalAuthDao dao;

    NotifySuccessRunnable(NormalAuthDao dao) {
        this.dao = dao;
    }

    public final void run() {
        if (this.dao.callback != null) {
            this.dao.callback.onSuccess();
        }
    }
}
