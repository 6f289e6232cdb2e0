package net.talveren.asdk.core;

import net.talveren.asdk.core.locator.ServiceLocatorBase;

/**
 * Static access to the one service registry that GreePlatform.initialize binds at start; Injector
 * and ServiceLocator are other names for it.
 */
public final class ServiceRegistry {
    private static volatile ServiceLocatorBase registry;

    private ServiceRegistry() {}

    static void bind(ServiceLocatorBase locator) {
        registry = locator;
    }

    public static <T> T get(Class<T> type) {
        return registry.get(type);
    }

    public static <T> T getInstance(Class<T> type) {
        return registry.get(type);
    }
}
