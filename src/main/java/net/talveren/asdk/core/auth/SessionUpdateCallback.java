/*
 * Handles the session refresh that SessionUpdater sends. It passes the response headers to
 * ResponseHeaders.process, reads entry.agreementUrl from the body into the updater, and tells the
 * updater's listener when one is set. Both outcomes count down the optional latch, so a thread
 * waiting on it is released whether the refresh works or fails.
 */
package net.talveren.asdk.core.auth;

import java.util.concurrent.CountDownLatch;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.http.ResponseHeaders;
import net.talveren.asdk.core.request.RequestListener;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

final class SessionUpdateCallback implements RequestListener {
    final SessionUpdater parent;
    final CountDownLatch latch;

    SessionUpdateCallback(SessionUpdater parent, CountDownLatch latch) {
        this.parent = parent;
        this.latch = latch;
    }

    @Override
    public void onFailure(int statusCode, HeaderIterator headers, String jsonText) {
        GreeLogger.error(SessionUpdater.TAG, "refreshSessionId failed in updateSessionAndSelf.");
        GreeLogger.error(SessionUpdater.TAG, jsonText);
        if (latch != null) {
            latch.countDown();
        }
    }

    @Override
    public void onSuccess(int statusCode, HeaderIterator headers, Object jsonText) {
        final String response = (String) jsonText;

        // Headers are processed before the body is checked, so a success with a null body still
        // applies them.
        ResponseHeaders.process(headers);

        if (response != null) {
            JSONObject body;

            try {
                body = new JSONObject(response);
                JSONObject entry = body.getJSONObject("entry");
                // For example, {"entry":{"agreementUrl":"u"}} stores "u" and notifies the
                // listener. A missing entry or key throws JSONException, which is only logged, so
                // the listener is not called.
                parent.agreementUrl = entry.getString("agreementUrl");
                if (parent.listener != null && parent.agreementUrl != null) {
                    parent.listener.onAgreementUrl(parent.agreementUrl);
                }
            } catch (JSONException e) {
                GreeLogger.debug(SessionUpdater.TAG, e.getMessage());
            }
        }
        // The latch may be null for callers that do not wait.
        if (latch != null) {
            latch.countDown();
        }
    }
}
