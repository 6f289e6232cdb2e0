package net.talveren.oauth.client.exception;

/**
 * A failed step the user may retry on the same page.
 */
public class RetryableAuthException extends AuthException {
    public RetryableAuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
