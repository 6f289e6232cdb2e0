package net.talveren.asdk.core.auth;

import java.util.UUID;

/**
 * The token that marks the pages of one login run.
 */
final class TokenUtil {
    private TokenUtil() {
    }

    static String create() {
        return UUID.randomUUID().toString();
    }

    static String appendToUrl(String url, String token) {
        if (token == null) {
            return url;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "token=" + token;
    }
}
