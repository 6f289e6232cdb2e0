package net.talveren.asdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private key-value store ("GlobalStorage") of the context it was made with.
 */
public final class GlobalStorage {
    public final SharedPreferences prefs;

    public GlobalStorage(Context context) {
        prefs = context.getSharedPreferences("GlobalStorage", Context.MODE_PRIVATE);
    }
}
