package net.talveren.asdk.api;

import android.content.Context;

import net.talveren.asdk.core.Core;

/**
 * The SDK's entry point: a(Context) starts it, c() is the local user (null until one is known).
 */
public final class g {
    private g() {}

    public static void a(Context context) {
        Core.initialize(context);
    }

    public static GreeUser c() {
        return Core.getInstance().getLocalUser();
    }
}
