/*
 * Sends one app-signed POST to the REST API's people/@new address, reads the JSON body's entry
 * object, and stores its three strings in the DEVICE_USER preferences before passing the response
 * on. The caller's listener gets onFailure for a failed request and also for a body that is not
 * JSON or lacks entry or one of its fields. On success it gets the raw body, not the parsed entry,
 * so a caller that needs the values reads them from the preferences.
 */
package net.talveren.asdk.core.util;

import android.content.Context;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.request.DefaultResponseParser;
import net.talveren.asdk.core.request.HttpMethods;
import net.talveren.asdk.core.request.NoticeListener;
import net.talveren.asdk.core.request.Request;
import net.talveren.asdk.core.request.ResponseListener;
import net.talveren.asdk.core.request.Signing;
import net.talveren.asdk.core.urls.Urls;

import org.apache.http.HeaderIterator;
import org.json.JSONObject;

/**
 * First run: has the platform make a user for this device (signed as the app) and keeps its access
 * token (preferences DEVICE_USER: token, tokenSecret, userid) apart from the signed-in user's
 * tokens, so the device user does not count as signed in.
 */
public final class UserLoader {
    public static final String DEVICE_USER = "GreeDeviceUser";

    private UserLoader() {}

    public static void load(final ResponseListener listener) {
        new Request(Urls.getApiUrl() + "/people/@new", HttpMethods.Method.POST).setSigningMode(Signing.Mode._APP)
                .send(new DefaultResponseParser(), new NoticeListener<Object>(new ResponseListener() {
                    public void onSuccess(int statusCode, HeaderIterator headers, Object body) {
                        try {
                            JSONObject entry = new JSONObject((String) body).getJSONObject("entry");
                            // Every getString runs as an argument before commit(), so a missing
                            // field throws before anything is written: the three values are stored
                            // together or not at all.
                            Core.getInstance().getContext().getSharedPreferences(DEVICE_USER, Context.MODE_PRIVATE).edit()
                                    .putString("token", entry.getString("token"))
                                    .putString("tokenSecret", entry.getString("tokenSecret"))
                                    .putString("userid", entry.getString("userid")).commit();
                        } catch (org.json.JSONException e) {
                            // The status code of the successful request is passed through even
                            // though this is reported as a failure.
                            listener.onFailure(statusCode, headers, (String) body);
                            return;
                        }
                        // Reached only after commit() has written the preferences, so the listener
                        // can read the new device user at once.
                        listener.onSuccess(statusCode, headers, body);
                    }

                    public void onFailure(int statusCode, HeaderIterator headers, String body) {
                        listener.onFailure(statusCode, headers, body);
                    }
                }));
    }
}
