package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.Core;
import net.talveren.asdk.core.util.UserLoader;

/**
 * The access token of the device user that UserLoader made, kept apart from AuthTokenStore.
 */
final class AccessTokenStore {
    private AccessTokenStore() {
    }

    static String getToken() {
        return Core.getInstance().getContext().getSharedPreferences(UserLoader.DEVICE_USER, Context.MODE_PRIVATE).getString("token", "");
    }
}
