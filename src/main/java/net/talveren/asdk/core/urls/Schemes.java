/*
 * Builds app-scheme addresses from SchemeUtil.getAppScheme(), then "://" and a fixed host, so each
 * result follows the app id current at call time.
 */
package net.talveren.asdk.core.urls;

import net.talveren.asdk.core.util.SchemeUtil;

/**
 * The app-scheme addresses the platform's pages redirect to.
 */
public final class Schemes {
    private Schemes() {}

    public static String getStartAuthorizationScheme() {
        return SchemeUtil.getAppScheme() + "://start-authorization";
    }

    public static String getSetupScheme() {
        return SchemeUtil.getAppScheme() + "://setup";
    }

    /**
     * util.Urls.getCallbackUrl() returns this same address as the place where an authorization
     * comes back to the app.
     */
    public static String getAccessTokenScheme() {
        return SchemeUtil.getAppScheme() + "://get-accesstoken";
    }
}
