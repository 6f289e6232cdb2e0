package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.JsonRegistry;

/**
 * The platform session a page runs in.
 */
public final class AuthContext {
    private AuthContext() {
    }

    public static String getContext() {
        return JsonRegistry.get(AuthFlow.class).getSessionId();
    }
}
