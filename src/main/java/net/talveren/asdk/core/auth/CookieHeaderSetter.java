package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.storage.CookieStorage;

final class CookieHeaderSetter implements net.talveren.a.a.f {
    final AuthConnection.Session callback;

    CookieHeaderSetter(AuthConnection.Session callback) {
        this.callback = callback;
    }

    public final void a(net.talveren.a.a.c.b request) {
        // The Cookie header gets the cookies stored for the host parsed from request.b().
        request.a("Cookie", CookieStorage.getCookie(Uri.parse(request.b()).getHost()));
    }
}
