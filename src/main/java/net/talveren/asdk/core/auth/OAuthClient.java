package net.talveren.asdk.core.auth;

/**
 * The OAuth steps as the login setups see them (see AuthService).
 */
interface OAuthClient {
    interface Callback<T> extends AuthService.Callback<T> {
    }
}
