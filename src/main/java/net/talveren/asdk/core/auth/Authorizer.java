package net.talveren.asdk.core.auth;

import net.talveren.oauth.client.exception.AuthException;

/**
 * The OAuth steps as the setup pages see them (see AuthService).
 */
interface Authorizer {
    interface AuthorizeListener {
        void onSuccess(Object result);

        void onFailure(AuthException error);
    }
}
