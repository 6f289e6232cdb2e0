package net.talveren.asdk.core.auth;

import net.talveren.asdk.core.ServiceRegistry;

/**
 * The platform session a page runs in.
 */
public final class AuthContext {
    private AuthContext() {
    }

    public static String getContext() {
        return ServiceRegistry.get(AuthFlow.class).getSessionId();
    }
}
