package net.talveren.asdk.core.util;

/** How the SDK runs here. */
public final class Environment {
    private Environment() {}

    /** Single sign-on through the platform app stays available. */
    public static boolean isSsoDisabled() {
        return false;
    }
}
