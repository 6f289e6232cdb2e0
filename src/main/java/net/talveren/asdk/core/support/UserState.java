package net.talveren.asdk.core.support;

import net.talveren.asdk.core.Core;

/** The local user, or null. */
public final class UserState {
    private UserState() {}

    public static Object getCurrentUser() {
        return Core.getInstance().getLocalUser();
    }
}
