package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

/**
 * Updates the session after the access token came, then reports success.
 */
final class PostAuthorizeTask implements Runnable {
    final NormalAuthDao dao;

    PostAuthorizeTask(NormalAuthDao dao) {
        this.dao = dao;
    }

    @Override
    public void run() {
        SetupActivity.sSignal = new CountDownLatch(1);
        new SessionUpdater(dao.context).prepare().start();
        dao.notifySuccess();
    }
}
