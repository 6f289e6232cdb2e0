/*
 * Wraps a caller's request-token callback with analytics: each outcome marks the event with a
 * requesttoken end or error label and sends it before forwarding to the wrapped callback, if
 * present. On success it also starts a new thread running PostRequestTokenTask, which receives
 * this callback, before handing the value on. That task therefore runs at the same time as the
 * wrapped callback.
 */
package net.talveren.asdk.core.auth;

import oauth.signpost.exception.OAuthException;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvent;
import net.talveren.asdk.core.analytics.tracking.AnalyticsTracker;

final class RequestTokenCallback implements AuthService.Callback<String> {
    final AuthService.Callback<String> callback;
    final AnalyticsEvent event;
    final AnalyticsTracker analytics;
    final AuthService owner;

    RequestTokenCallback(AuthService owner, AnalyticsTracker analytics, AnalyticsEvent event, AuthService.Callback<String> callback) {
        this.owner = owner;
        this.analytics = analytics;
        this.event = event;
        this.callback = callback;
    }

    @Override
    public final void onError(OAuthException error) {
        this.analytics.mark(this.event, "requesttoken_get_error");
        this.analytics.send(this.event);
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public final void onSuccess(String value) {
        this.analytics.mark(this.event, "requesttoken_get_end");
        this.analytics.send(this.event);
        new Thread(new PostRequestTokenTask(this)).start();
        if (this.callback != null) {
            this.callback.onSuccess(value);
        }
    }
}
