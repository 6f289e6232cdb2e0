package net.talveren.asdk.core;

import android.content.Context;

import net.talveren.asdk.core.inject.Inject;

/**
 * The core service registered by class: it holds the context the SDK was started with.
 */
public final class CoreService {
    final Context context;

    @Inject
    CoreService(Context context) {
        this.context = context;
    }
}
