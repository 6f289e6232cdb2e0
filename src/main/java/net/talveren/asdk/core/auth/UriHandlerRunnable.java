/*
 * Hands one Uri to a UriHandler, which is looked up from ServiceLocator on the first run and kept
 * in a static field shared by all instances.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.ServiceLocator;

public final class UriHandlerRunnable implements Runnable {
    private static UriHandler ssoClient = null;
    Uri uri;

    public UriHandlerRunnable(Uri uri) {
        this.uri = uri;
    }

    @Override
    public final void run() {
        if (ssoClient == null) {
            ssoClient = ServiceLocator.get(UriHandler.class);
        }
        ssoClient.handle(this.uri);
    }
}
