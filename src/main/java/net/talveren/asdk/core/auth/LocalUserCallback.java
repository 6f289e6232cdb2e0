/*
 * After the local-user refresh that ReopenCallback starts, this reopens the activity's dialog with
 * the saved session id. Success and failure do the same thing, so the refresh result never stops
 * the reopen.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.api.GreeUser;

import org.apache.http.HeaderIterator;

final class LocalUserCallback implements GreeUser.UserCallback {
    final ReopenCallback parent;

    LocalUserCallback(ReopenCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFailure(int errorCode, HeaderIterator headers,
            String errorResponse) {
        parent.activity.mDialog.reopen(parent.sessionId);
    }

    @Override
    public void onSuccess(int statusCode, int totalResults, GreeUser[] users) {
        parent.activity.mDialog.reopen(parent.sessionId);
    }
}
