package net.talveren.asdk.core.storage;

import android.webkit.CookieManager;

/**
 * The platform's cookies, kept in the WebView cookie store so the SDK's pages share them.
 */
public final class CookieStorage {
    private CookieStorage() {}

    public static void setCookie(String url, String cookie) {
        CookieManager.getInstance().setCookie(url, cookie);
    }

    /** The Cookie header value for the host, or null. */
    public static String getCookie(String host) {
        return CookieManager.getInstance().getCookie("http://" + host);
    }
}
