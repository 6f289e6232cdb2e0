package net.talveren.asdk.core.support;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Setup talks to the platform, so it needs a network connection.
 */
public final class SetupCheck {
    private SetupCheck() {}

    public static boolean isRequired() {
        return true;
    }

    public static boolean passes(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
