package net.talveren.asdk.core;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The SDK's private key-value store (preferences "GreeLocal"), read once at start and written
 * back on a worker after each change.
 */
public final class LocalStorage {
    private static final Executor WRITER = Executors.newSingleThreadExecutor();
    private final SharedPreferences prefs;
    private final Map<String, String> values = new HashMap<String, String>();

    public LocalStorage(Context context) {
        prefs = context.getSharedPreferences("GreeLocal", Context.MODE_PRIVATE);
        refresh(true);
    }

    public synchronized String get(String key) {
        return values.get(key);
    }

    public synchronized void put(String key, String value) {
        values.put(key, value);
        WRITER.execute(new DeferredRefresh(this, false));
    }

    static void performRefresh(LocalStorage owner, boolean refresh) {
        owner.refresh(refresh);
    }

    /** true reads the stored values in, false writes the held ones out. */
    private synchronized void refresh(boolean reload) {
        if (reload) {
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                values.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, String> entry : values.entrySet()) {
                editor.putString(entry.getKey(), entry.getValue());
            }
            editor.apply();
        }
    }
}
