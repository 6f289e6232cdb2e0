/*
 * Wraps a caller's access-token callback so that each outcome first marks and sends the analytics
 * event and unlocks the owning AuthService's session manager, then goes to the wrapped callback if
 * there is one. On success it also copies the token and token secret from the OAuth consumer into
 * the owner's token store, along with the user_id response parameter from the owner's provider. It
 * then flushes Analytics, so the wrapped callback runs after the credentials are stored.
 */
package net.talveren.asdk.core.auth;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.exception.OAuthException;
import net.talveren.asdk.core.analytics.Analytics;
import net.talveren.asdk.core.analytics.tracking.AnalyticsEvent;
import net.talveren.asdk.core.analytics.tracking.AnalyticsTracker;

final class AccessTokenStoringCallback implements AuthService.Callback<Void> {
    final AuthService.Callback callback;
    final AnalyticsEvent event;
    final AnalyticsTracker analytics;
    final AuthService owner;
    final OAuthConsumer tokenSource;

    AccessTokenStoringCallback(AuthService authService, AnalyticsTracker analyticsTracker, AnalyticsEvent analyticsEvent, OAuthConsumer tokenSource, AuthService.Callback callback) {
        this.owner = authService;
        this.analytics = analyticsTracker;
        this.event = analyticsEvent;
        this.tokenSource = tokenSource;
        this.callback = callback;
    }

    @Override
    public final void onError(OAuthException error) {
        this.analytics.mark(this.event, "accesstoken_get_error");
        this.analytics.send(this.event);
        // The session manager is unlocked on this failure path as well as on success.
        this.owner.sessionManager.unlock();
        if (this.callback != null) {
            this.callback.onError(error);
        }
    }

    @Override
    public final void onSuccess(Void result) {
        this.analytics.mark(this.event, "accesstoken_get_end");
        this.analytics.send(this.event);
        String identifier = this.owner.provider.getResponseParameters().getFirst("user_id");
        this.owner.tokenStore.setToken(this.tokenSource.getToken());
        this.owner.tokenStore.setTokenSecret(this.tokenSource.getTokenSecret());
        this.owner.tokenStore.setUserId(identifier);
        this.owner.sessionManager.unlock();
        Analytics.flush();
        if (this.callback != null) {
            this.callback.onSuccess(result);
        }
    }
}
