package net.talveren.asdk.core.url;

import net.talveren.asdk.core.urls.Urls;

/** The setup page (see urls.Urls). */
public final class SetupUrls {
    private SetupUrls() {}

    public static String getDefaultUrl() {
        return Urls.getSetupUrl();
    }
}
