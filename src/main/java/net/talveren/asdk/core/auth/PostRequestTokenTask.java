/*
 * Wraps one Analytics.flush call in a Runnable, so whoever schedules it chooses the thread that
 * carries the upload.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.analytics.Analytics;

/**
 * Uploads the analytics the request-token step marked.
 */
final class PostRequestTokenTask implements Runnable {
    final RequestTokenCallback callback;

    PostRequestTokenTask(RequestTokenCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Analytics.flush();
    }
}
