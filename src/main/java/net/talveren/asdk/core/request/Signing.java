package net.talveren.asdk.core.request;

/**
 * How a request is signed: not at all, with the user's access token, or as the app alone.
 */
public final class Signing {
    private Signing() {}

    public enum Mode {
        _NONE, _USER, _APP
    }
}
