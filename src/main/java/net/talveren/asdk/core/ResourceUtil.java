package net.talveren.asdk.core;

import android.content.Context;

/**
 * Looks the SDK's string resources up by name in the app's package.
 */
public final class ResourceUtil {
    private ResourceUtil() {}

    public static int getStringId(String name) {
        Context context = Core.getInstance().context;
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    public static int getResourceId(String name) {
        return getStringId(name);
    }
}
