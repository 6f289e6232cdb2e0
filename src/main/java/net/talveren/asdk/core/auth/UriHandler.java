package net.talveren.asdk.core.auth;

import android.net.Uri;

/**
 * Takes a URI of the app's scheme.
 */
public interface UriHandler {
    void handle(Uri uri);
}
