/*
 * Receives the result of a local user fetch for AuthService.UserHolder. On failure it schedules
 * LocalUserRetryTask 3000 ms later on a new Handler bound to the calling thread's Looper. On
 * success it acts only while the service has a pendingCallback: it notifies that callback and
 * clears it so it fires once. It then stores the first user under "results" in the service's
 * response map and dispatches that map through the tracker.
 */
package net.talveren.asdk.core.auth;

import android.os.Handler;

import net.talveren.asdk.api.GreeUser;

import org.apache.http.HeaderIterator;

final class LocalUserUpdateCallback implements GreeUser.UserListener {
    final AuthService.UserHolder owner;

    LocalUserUpdateCallback(AuthService.UserHolder holder) {
        this.owner = holder;
    }

    @Override
    public final void onFailure(int statusCode, HeaderIterator headers, String body) {
        new Handler().postDelayed(new LocalUserRetryTask(this), 3000);
    }

    @Override
    public final void onSuccess(int statusCode, int totalResults, GreeUser[] users) {
        if (this.owner.authService.pendingCallback != null) {
            this.owner.authService.pendingCallback.onUpdateLocalUser();
            this.owner.authService.pendingCallback = null;
            this.owner.authService.response.put("results", users[0]);
            this.owner.authService.tracker.dispatch(0, 8, null, this.owner.authService.response);
        }
    }
}
