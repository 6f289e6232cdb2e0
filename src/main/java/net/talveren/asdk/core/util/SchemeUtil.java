package net.talveren.asdk.core.util;

import net.talveren.asdk.core.Core;

/** The app's own URI scheme: "greeapp" and the app id. */
public final class SchemeUtil {
    private SchemeUtil() {}

    public static String getAppScheme() {
        return "greeapp" + Core.getAppId();
    }
}
