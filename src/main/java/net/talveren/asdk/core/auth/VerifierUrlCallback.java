/*
 * Acts on the authorize URL for a start URI. With target=apps, it asks installed apps for a
 * verifier, passing the entry array of the stored app list and the owner's handler. Any other
 * target opens the URL in a browser, and a browser that cannot be opened is reported as an error.
 */
package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.auth.sso.SsoAppConnector;
import net.talveren.asdk.core.util.BrowserLauncher;

import org.json.JSONException;

final class VerifierUrlCallback implements OAuthClient.Callback {
    final NativeAppAuthorizer owner;
    final Uri uri;

    VerifierUrlCallback(NativeAppAuthorizer owner, Uri uri) {
        this.owner = owner;
        this.uri = uri;
    }

    public final void onSuccess(Object result) {
        String url = (String) result;
        try {
            if ("apps".equals(this.uri.getQueryParameter("target"))) {
                GreeLogger.debug(NativeAppAuthorizer.TAG, "Request Verifier in Native apps url=" + url);
                // A missing entry array throws JSONException, which is reported to the listener as
                // a cancel, not an error.
                SsoAppConnector.requestVerifier(this.owner.context, url, this.owner.appList.getJSONArray("entry"), null, this.owner.handler);
            } else if (!BrowserLauncher.open(this.owner.context, url)) {
                this.owner.listener.onError();
            }
        } catch (JSONException e) {
            GreeLogger.printStackTrace(NativeAppAuthorizer.TAG, e);
            this.owner.listener.onCancel();
        }
    }

    public final void onError(oauth.signpost.exception.OAuthException error) {
        this.owner.listener.onError();
    }
}
