package net.talveren.asdk.core;

/**
 * Another name for the service registry (see ServiceRegistry).
 */
public final class ServiceLocator {
    private ServiceLocator() {}

    public static <T> T get(Class<T> type) {
        return ServiceRegistry.get(type);
    }
}
