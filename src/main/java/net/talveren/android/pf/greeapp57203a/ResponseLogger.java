package net.talveren.android.pf.greeapp57203a;

import android.util.Log;

// Logs the game server's HTTP status.
final class ResponseLogger {
    static void log(int httpStatus) {
        Log.d("HttpIf", "response " + httpStatus);
    }
}
