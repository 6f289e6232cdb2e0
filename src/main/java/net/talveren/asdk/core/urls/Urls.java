package net.talveren.asdk.core.urls;

import net.talveren.asdk.core.Core;

/**
 * The platform's addresses, under the setting platform.server.
 */
public final class Urls {
    private Urls() {}

    public static String getBaseUrl() {
        return System.getProperty("platform.server", "http://203.0.113.20");
    }

    /** Base of the platform's REST API. */
    public static String getApiUrl() {
        return getBaseUrl() + "/api/rest";
    }

    /** A platform page for this app: base/page?app_id=... */
    public static String getPageUrl(String page) {
        return getBaseUrl() + "/" + page + "?app_id=" + Core.getAppId();
    }

    public static String getSetupUrl() {
        return getPageUrl("setup");
    }

    public static String getServiceSetupUrl() {
        return getPageUrl("setup/service");
    }

    public static String getUpgradeUrl() {
        return getPageUrl("setup/upgrade");
    }

    public static String getLoginUrl() {
        return getPageUrl("login");
    }

    /** The app authorizes in the SDK's own pages, not in the browser. */
    public static boolean isBrowserAuthorization() {
        return false;
    }
}
