/*
 * Completes a server logout request made from an Activity. A failure only reports onError to the
 * listener, if there is one. A success clears the owner's session store, reports onLogout and
 * dispatches through the tracker. Because finishAfter is always true, it then starts a new
 * instance of the same Activity class and finishes the current one.
 */
package net.talveren.asdk.core.auth;

import android.app.Activity;
import android.content.Intent;

import net.talveren.asdk.api.auth.Authorizer;
import net.talveren.asdk.core.request.ResponseCallback;

import org.apache.http.HeaderIterator;

final class LogoutRequestCallback implements ResponseCallback {
    final Authorizer.LogoutListener callback;
    final Activity activity;
    final boolean finishAfter;
    final AuthService owner;

    LogoutRequestCallback(AuthService owner, Authorizer.LogoutListener callback, Activity activity) {
        this.owner = owner;
        this.callback = callback;
        // Fixed to true by the only constructor, so the activity restart in onSuccess always runs.
        this.finishAfter = true;
        this.activity = activity;
    }

    @Override
    public final void onFailure(int statusCode, HeaderIterator headers, String body) {
        if (this.callback != null) {
            this.callback.onError();
        }
    }

    @Override
    public final void onSuccess(int statusCode, HeaderIterator headers, Object body) {
        this.owner.isUpgradeAvailable();
        // The session is cleared and the logout dispatched with or without a logout listener. The
        // session is cleared before onLogout, as LogoutAuthListener does.
        this.owner.sessionStore.clear();
        if (this.callback != null) {
            this.callback.onLogout();
        }
        this.owner.tracker.dispatch(0, 7, null, null);
        if (this.finishAfter) {
            // Restart the current activity
            Intent intent = new Intent(this.activity, this.activity.getClass());
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }
}
