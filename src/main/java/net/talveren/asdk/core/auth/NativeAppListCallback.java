package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.GreeLogger;
import net.talveren.asdk.core.request.ResponseListener;

import org.apache.http.HeaderIterator;
import org.json.JSONException;
import org.json.JSONObject;

final class NativeAppListCallback implements ResponseListener {
    final NativeAppAuthorizer owner;

    NativeAppListCallback(NativeAppAuthorizer owner) {
        this.owner = owner;
    }

    public final void onFailure(int statusCode, HeaderIterator headers, String response) {
        this.owner.listener.onError();
    }

    public final void onSuccess(int statusCode, HeaderIterator headers, Object value) {
        String entry = (String) value;
        try {
            GreeLogger.debug(NativeAppAuthorizer.TAG, "app list = " + entry);
            // The app list is stored before startAuthorization because VerifierUrlCallback reads
            // its entry array later. A body that is not JSON is an error for the listener.
            this.owner.appList = new JSONObject(entry);
            NativeAppAuthorizer.startAuthorization(this.owner, NativeAppAuthorizer.getAppsUrl());
        } catch (JSONException e) {
            GreeLogger.printStackTrace(NativeAppAuthorizer.TAG, e);
            this.owner.listener.onError();
        }
    }
}
