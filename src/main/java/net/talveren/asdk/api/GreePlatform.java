package net.talveren.asdk.api;

import android.content.Context;

import net.talveren.asdk.core.Core;

/**
 * The SDK's entry point: initialize(Context) starts it, getLocalUser() is the local user (null
 * until one is known).
 */
public final class GreePlatform {
    private GreePlatform() {}

    public static void initialize(Context context) {
        Core.initialize(context);
    }

    public static GreeUser getLocalUser() {
        return Core.getInstance().getLocalUser();
    }
}
