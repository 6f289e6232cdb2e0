/*
 * Checked exception that carries a message and a cause; RetryableAuthException extends it.
 */
package net.talveren.oauth.client.exception;

/**
 * A failed authorization step.
 */
public class AuthException extends Exception {
    public AuthException(String message, Throwable cause) {
        super(message, cause);
    }
}
