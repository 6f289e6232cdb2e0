/*
 * Signpost provider listener that puts the stored cookies on each OAuth request before it is
 * signed. Submission needs no extra step. Returning false from onResponseReceived leaves the
 * response to the provider's own handling.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.storage.CookieStorage;

final class CookieHeaderSetter implements oauth.signpost.OAuthProviderListener {
    final AuthConnection.Session callback;

    CookieHeaderSetter(AuthConnection.Session callback) {
        this.callback = callback;
    }

    public final void prepareRequest(oauth.signpost.http.HttpRequest request) {
        // The Cookie header gets the cookies stored for the host of the request URL.
        request.setHeader("Cookie", CookieStorage.getCookie(Uri.parse(request.getRequestUrl()).getHost()));
    }

    public final void prepareSubmission(oauth.signpost.http.HttpRequest request) {
    }

    public final boolean onResponseReceived(oauth.signpost.http.HttpRequest request, oauth.signpost.http.HttpResponse response) {
        return false;
    }
}
