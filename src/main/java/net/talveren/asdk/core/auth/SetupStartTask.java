/*
 * Starts SetupActivity for a new setup, putting the setup URL into the intent and the listener
 * into the shared static field.
 */
package net.talveren.asdk.core.auth;

import android.content.Context;
import android.content.Intent;

import net.talveren.asdk.core.GreeLogger;

final class SetupStartTask implements Runnable {
    final String url;
    final SetupActivity.SetupListener listener;
    final Context context;
    final Intent intent;

    SetupStartTask(Intent intent, String url, SetupActivity.SetupListener listener, Context context) {
        this.intent = intent;
        this.url = url;
        this.listener = listener;
        this.context = context;
    }

    @Override
    public void run() {
        // wait until previous setup completes
        if (SetupActivity.sSignal != null) {
            // await blocks this thread until the current latch reaches zero. If the wait is
            // interrupted, the error is logged and the setup still starts.
            try {
                SetupActivity.sSignal.await();
            } catch (InterruptedException e) {
                GreeLogger.printStackTrace("SetupActivity", e);
            }
        }

        intent.putExtra("setupUrl", url);
        // The listener is stored in the static field before the activity starts, and it replaces
        // the one from any earlier setup.
        SetupActivity.sSetupListener = listener;
        context.startActivity(intent);
    }
}
