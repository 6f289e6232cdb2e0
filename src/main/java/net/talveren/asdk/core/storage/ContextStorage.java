package net.talveren.asdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private key-value store ("ContextStorage") of the context it was made with.
 */
public final class ContextStorage {
    public final SharedPreferences prefs;

    public ContextStorage(Context context) {
        prefs = context.getSharedPreferences("ContextStorage", Context.MODE_PRIVATE);
    }
}
