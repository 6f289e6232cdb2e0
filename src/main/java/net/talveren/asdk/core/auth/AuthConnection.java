package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.urls.Urls;

import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;

/**
 * The platform server's OAuth endpoints.
 */
final class AuthConnection {
    private AuthConnection() {
    }

    /** One exchange; its requests carry the platform's cookies, the session among them. */
    static final class Session extends CommonsHttpOAuthProvider {
        Session() {
            super(Urls.getBaseUrl() + "/oauth/request_token", Urls.getBaseUrl() + "/oauth/access_token", Urls.getBaseUrl() + "/oauth/authorize");
            setListener(new CookieHeaderSetter(this));
        }
    }
}
