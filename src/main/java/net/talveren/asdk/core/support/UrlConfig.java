package net.talveren.asdk.core.support;

import net.talveren.asdk.core.urls.Urls;

/** The setup page (see urls.Urls). */
public final class UrlConfig {
    private UrlConfig() {}

    public static String getSetupUrl() {
        return Urls.getSetupUrl();
    }
}
