package net.talveren.asdk.core.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A private key-value store ("ApplicationStorage") of the context it was made with.
 */
public final class ApplicationStorage {
    public final SharedPreferences prefs;

    public ApplicationStorage(Context context) {
        prefs = context.getSharedPreferences("ApplicationStorage", Context.MODE_PRIVATE);
    }
}
