package net.talveren.asdk.core.auth;

import android.net.Uri;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.oauth.client.exception.AuthException;

import org.json.JSONArray;
import org.json.JSONException;

final class SetupUrlCallback implements Authorizer.AuthorizeListener {
    final SetupActivity.SetupDialog parent;
    final String url;

    SetupUrlCallback(SetupActivity.SetupDialog parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onSuccess(Object resp) {
        final String entryPoint = (String) resp;
        boolean opened = false;

        try {
            Uri uri = Uri.parse(url);
            // reg_code and ent_code are copied from the original URL and appended with '&', which
            // assumes the entry point already carries a query. For example, "e?a=1" with
            // reg_code=7 becomes "e?a=1&reg_code=7". getQueryParameter returns decoded values, and
            // they are appended without re-encoding.
            StringBuilder orgUrl = new StringBuilder(entryPoint);

            // special handling of reg_code
            String regCode = uri.getQueryParameter("reg_code");
            if (regCode != null) {
                orgUrl.append('&').append("reg_code=").append(regCode);
            }

            // special handling of ent_code
            String entCode = uri.getQueryParameter("ent_code");
            if (entCode != null) {
                orgUrl.append('&').append("ent_code=").append(entCode);
            }

            parent.entryUrl = orgUrl.toString();

            // get app list JSONArray
            JSONArray appList = null;
            String target = uri.getQueryParameter("target");

            // Targets are matched by prefix: "apps…" gives 1 with the app list entries, "self…"
            // gives 0, and anything else or no target gives 2. A missing "entry" array throws
            // JSONException.
            if (target != null) {
                if (target.startsWith("apps")) {
                    parent.target = 1;
                    appList = parent.appListResponse.getJSONArray("entry");
                } else if (target.startsWith("self")) {
                    parent.target = 0;
                } else {
                    parent.target = 2;
                }
            } else {
                // no target specified
                parent.target = 2;
            }

            // create sub-popup dialog
            parent.subPopup = new SubPopupDialog(parent.getContext(),
                    parent.entryUrl, parent.webView, appList, parent.activity.mHandler);

            opened = parent.subPopup.open(parent.target);
        } catch (JSONException e) {
            GreeLogger.printStackTrace("SetupActivity", e);
        } finally {
            // close the dialog unless the sub-popup was opened
            if (!opened) {
                parent.close(3);
            }
        }
        parent.mAuthorizer.refreshSession();
    }

    @Override
    public void onFailure(AuthException error) {
        // The session is refreshed after the error handler is invoked, not after it calls back.
        AuthErrorHandler.handle(error, parent.getContext(), parent.webView,
                parent.getWebViewClient(), new SetupUrlErrorCallback(this));
        parent.mAuthorizer.refreshSession();
    }
}
