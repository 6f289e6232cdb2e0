package net.talveren.asdk.core.auth;

import android.content.Context;
import android.net.Uri;

/**
 * Waits for the redirect that ends a login run outside the app (browser or platform app).
 */
public interface AuthDao extends UriHandler {
    void setup(AuthFlow authorizer, Context context, SetupActivity.SetupListener callback);

    void setSsoEnabled(boolean enabled);

    boolean isSsoEnabled();

    void handleRedirect(Uri uri);

    void notifySuccess();

    default void handle(Uri uri) {
        handleRedirect(uri);
    }
}
