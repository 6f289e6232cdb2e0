package net.talveren.asdk.core.storage;

import android.content.Context;

/**
 * A storage of the context it was made with, registered at start; no part of this app keeps
 * anything in it.
 */
public final class ApplicationStorage {
    public ApplicationStorage(Context context) {
    }
}
