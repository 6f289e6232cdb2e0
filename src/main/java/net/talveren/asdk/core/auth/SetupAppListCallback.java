/*
 * Handles the app-list request that a setup dialog's controller makes before opening a URL. The
 * parsed list is stored on the dialog, and the requested URL is then opened.
 */
package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.request.RequestListener;
import net.talveren.asdk.core.support.PageUrls;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

final class SetupAppListCallback implements RequestListener {
    final SetupActivity.SetupDialog.Controller parent;
    final String url;

    SetupAppListCallback(SetupActivity.SetupDialog.Controller parent, String url) {
        this.parent = parent;
        this.url = url;
    }

    @Override
    public void onFailure(int errorCode, HeaderIterator headers, String body) {
        // On failure, the entry page is opened with "?target=self" appended, so the page that
        // needs no app list loads.
        StringBuilder tempUrl = new StringBuilder(PageUrls.getEntryUrl())
                .append("?target=self");
        // The URL is opened only while the activity is marked in front, and that flag is checked
        // while holding mUiThreadLock. Otherwise nothing is opened.
        synchronized (this.parent.owner.activity.mUiThreadLock) {
            if (this.parent.owner.activity.mInFront) {
                this.parent.owner.openUrl(tempUrl.toString());
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, HeaderIterator headers, Object entry) {
        // The response object must be a String, or this cast throws ClassCastException.
        String body = (String) entry;

        try {
            GreeLogger.debug("SetupActivity", "app list = " + body);
            // The response is stored before opening so an "apps" target can read its "entry"
            // array. Invalid JSON opens the entry page that needs no list, as a failure does.
            this.parent.owner.appListResponse = new JSONObject(body);
            synchronized (this.parent.owner.activity.mUiThreadLock) {
                if (this.parent.owner.activity.mInFront) {
                    this.parent.owner.openUrl(url);
                }
            }
        } catch (JSONException e) {
            GreeLogger.printStackTrace("SetupActivity", e);
            onFailure(statusCode, headers, body);
        }
    }
}
