package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.JsonRegistry;

/**
 * The stored access token (see AuthTokenStore).
 */
final class AccessTokenStore {
    private AccessTokenStore() {
    }

    static String getToken() {
        return ((AuthService) JsonRegistry.get(AuthFlow.class)).tokenStore.getToken();
    }
}
