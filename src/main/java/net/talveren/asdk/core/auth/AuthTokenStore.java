/*
 * Keeps the auth token, token secret and user id in the private preferences file "Gree", with
 * optional preset overrides from PresetData. Each getter first runs reload, which prefers a
 * non-empty preset value over the stored preference. A setter writes the preference and also
 * replaces the preset value, so the new value wins on later reads. Writes use apply when the
 * platform has it and commit otherwise.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.talveren.asdk.core.support.PresetData;

/**
 * Token information storage
 */
public final class AuthTokenStore {
    private SharedPreferences prefs;
    private boolean useApply = false;
    private String storedToken;
    private String storedTokenSecret;
    private String storedUserId;
    private volatile String token;
    private volatile String tokenSecret;
    private volatile String userId;

    public AuthTokenStore(Context context) {

        // check what type of api to store values
        try {
            // getMethod throws NoSuchMethodException where Editor lacks apply, which leaves
            // useApply false so saveValue and clear fall back to the blocking commit.
            SharedPreferences.Editor.class.getMethod("apply");
            useApply = true;
        } catch (NoSuchMethodException e) {
            // ignored
        }

        prefs = context.getSharedPreferences("Gree", Context.MODE_PRIVATE);
        // Preset values are read once here, and reload uses each one only when it is non-empty.
        storedToken = PresetData.get("token");
        storedTokenSecret = PresetData.get("tokenSecret");
        storedUserId = PresetData.get("userid");
        reload();
    }

    private void saveValue(String key, String value) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }

    /**
     * For example, an empty preset token with no stored "token" key yields the default "" rather
     * than null.
     */
    private synchronized void reload() {
        if (TextUtils.isEmpty(storedToken)) {
            token = prefs.getString("token", "");
        } else {
            token = storedToken;
        }
        if (TextUtils.isEmpty(storedTokenSecret)) {
            tokenSecret = prefs.getString("tokenSecret", "");
        } else {
            tokenSecret = storedTokenSecret;
        }
        if (TextUtils.isEmpty(storedUserId)) {
            userId = prefs.getString("userid", "");
        } else {
            userId = storedUserId;
        }
    }

    public synchronized String getToken() {
        reload();
        return this.token;
    }

    public synchronized void setToken(String token) {
        saveValue("token", token);
        this.token = token;
        this.storedToken = token;
    }

    public synchronized String getTokenSecret() {
        reload();
        return this.tokenSecret;
    }

    public synchronized void setTokenSecret(String secret) {
        saveValue("tokenSecret", secret);
        this.tokenSecret = secret;
        this.storedTokenSecret = secret;
    }

    public synchronized String getUserId() {
        reload();
        return this.userId;
    }

    public synchronized void setUserId(String uid) {
        saveValue("userid", uid);
        userId = uid;
        this.storedUserId = uid;
    }

    public synchronized boolean hasToken() {
        reload();
        return !TextUtils.isEmpty(this.token);
    }

    /**
     * The cached fields are not reset here, but every getter reloads, so after clear they read ""
     * until a setter stores a new value.
     */
    public synchronized void clear() {
        storedToken = null;
        storedTokenSecret = null;
        storedUserId = null;

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("token");
        editor.remove("tokenSecret");
        editor.remove("userid");
        if (useApply) {
            editor.apply();
        } else {
            editor.commit();
        }
    }
}
