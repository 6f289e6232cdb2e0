package net.talveren.asdk.core;

/**
 * Another name for the service registry (see JsonRegistry).
 */
public final class Injector {
    private Injector() {}

    public static <T> T get(Class<T> type) {
        return JsonRegistry.get(type);
    }
}
