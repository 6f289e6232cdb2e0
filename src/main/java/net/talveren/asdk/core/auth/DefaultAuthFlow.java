/*
 * The AuthService subclass marked for injection, so the registry builds it from a Context.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;

import net.talveren.asdk.core.inject.Inject;

/**
 * The registered authorization service.
 */
public final class DefaultAuthFlow extends AuthService {
    @Inject
    public DefaultAuthFlow(Context context) {
        super(context);
    }
}
