package net.talveren.asdk.core.urls;

import android.os.Handler;
import android.os.Looper;

import net.talveren.asdk.core.request.ResponseCallback;

/**
 * Makes the platform's addresses ready. They come from the setting platform.server, so the
 * callback is told at once, on the main looper.
 */
public final class UrlLoader {
    private UrlLoader() {}

    public static void load(final ResponseCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @SuppressWarnings("unchecked")
            public void run() {
                callback.onSuccess(200, null, Urls.getBaseUrl());
            }
        });
    }
}
