package net.talveren.asdk.core.util;

/**
 * More platform addresses (see urls.Urls).
 */
public final class Urls {
    private Urls() {}

    public static String getRestartUrl() {
        return net.talveren.asdk.core.urls.Urls.getBaseUrl() + "/restart";
    }

    public static String getStartAuthorizationUrl() {
        return net.talveren.asdk.core.urls.Urls.getBaseUrl() + "/start-authorization";
    }

    /** Where an authorization returns to the app: the access-token scheme the pages redirect to. */
    public static String getCallbackUrl() {
        return net.talveren.asdk.core.urls.Schemes.getAccessTokenScheme();
    }
}
