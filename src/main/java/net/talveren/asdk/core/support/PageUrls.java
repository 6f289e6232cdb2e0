/*
 * Appends /entry to the platform base URL on each call.
 */
package net.talveren.asdk.core.support;

import net.talveren.asdk.core.urls.Urls;

/** The platform's entry page. */
public final class PageUrls {
    private PageUrls() {}

    public static String getEntryUrl() {
        return Urls.getBaseUrl() + "/entry";
    }
}
