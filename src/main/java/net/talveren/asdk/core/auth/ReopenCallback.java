/*
 * Handles the session-id refresh made when the setup dialog reopens. Success refreshes the local
 * user and then reopens the dialog through LocalUserCallback with the kept sessionId.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.request.RequestListener;

import org.apache.http.HeaderIterator;

final class ReopenCallback implements RequestListener {
    final SetupActivity activity;
    final String sessionId;

    ReopenCallback(SetupActivity activity, String sessionId) {
        this.activity = activity;
        this.sessionId = sessionId;
    }

    @Override
    public void onFailure(int statusCode, HeaderIterator headers, String jsonText) {
        GreeLogger.error("SetupActivity", "refreshSessionId failed in handleReopen.");
        // A failed refresh logs the error and closes the dialog with code 3 instead of reopening
        // it.
        activity.mDialog.close(3);
    }

    @Override
    public void onSuccess(int statusCode, HeaderIterator headers, Object entry) {
        Core.getInstance().updateLocalUser(new LocalUserCallback(this));
    }
}
