/*
 * Static wrappers over android.util.Log at debug, info, warning and error levels; each long name
 * except info (debug, warn, error, logException, printStackTrace) only forwards to a short one, so
 * a level's output changes in d, w or e.
 */
package net.talveren.asdk.core;

import android.util.Log;

/**
 * The SDK's log; null messages are logged as "null".
 */
public final class GreeLogger {
    private GreeLogger() {}

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    /**
     * Logs the throwable's toString as the message and also passes the throwable, so Log.e prints
     * its stack trace.
     */
    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void logException(String tag, Throwable t) {
        error(tag, t);
    }

    public static void printStackTrace(String tag, Throwable t) {
        error(tag, t);
    }
}
