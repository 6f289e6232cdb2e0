/*
 * Keeps ready instances and registered implementation classes in two maps. get fills the
 * registrations once, then serves a cached instance or builds one with create, which calls get
 * again for each constructor parameter, so dependencies are built depth-first. Every lookup,
 * including those nested inside create, runs under the locator's own lock, which Java lets the
 * same thread reenter.
 */
package net.talveren.asdk.core.locator;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import net.talveren.asdk.core.inject.Inject;

/**
 * Registry of services by type. A subclass fills it in registerServices, which runs on the first
 * lookup. Types registered by class, and unregistered concrete types, are built once through their
 * @Inject constructor (else the no-argument one), with the arguments looked up here.
 */
public abstract class ServiceLocatorBase {
    private final Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();
    private final Map<Class<?>, Class<?>> classes = new HashMap<Class<?>, Class<?>>();
    /**
     * Set before registerServices runs, so a get called from inside it does not start registration
     * again.
     */
    private boolean registered;

    protected abstract void registerServices();

    protected final <T> void register(Class<T> type, T instance) {
        instances.put(type, instance);
    }

    protected final <T> void register(Class<T> type, Class<? extends T> implementation) {
        classes.put(type, implementation);
    }

    protected final void register(Class<?> type) {
        classes.put(type, type);
    }

    public final synchronized <T> T get(Class<T> type) {
        if (!registered) {
            registered = true;
            registerServices();
        }
        Object service = instances.get(type);
        if (service == null) {
            Class<?> implementation = classes.get(type);
            // Example: Bar is registered by register(Bar.class) and implements IBar.
            // get(IBar.class) finds Bar here and returns get(Bar.class), so the instance is cached
            // under Bar, not IBar. Later calls scan again but get the same object. With several
            // matches, whichever entry the HashMap yields first wins.
            if (implementation == null && type.isInterface()) {
                // An interface nobody registered is served by the registered class implementing it.
                for (Map.Entry<Class<?>, Class<?>> entry : classes.entrySet()) {
                    if (type.isAssignableFrom(entry.getValue())) {
                        return type.cast(get(entry.getKey()));
                    }
                }
            }
            // An unregistered interface with no implementer reaches create, which finds no
            // declared constructors and throws.
            service = create(implementation == null ? type : implementation);
            instances.put(type, service);
        }
        return type.cast(service);
    }

    private Object create(Class<?> type) {
        try {
            Constructor<?> chosen = null;
            for (Constructor<?> constructor : type.getDeclaredConstructors()) {
                // A no-argument constructor is taken only while nothing else is chosen, so an
                // @Inject constructor replaces it in any order.
                if (constructor.isAnnotationPresent(Inject.class)
                        || (chosen == null && constructor.getParameterTypes().length == 0)) {
                    chosen = constructor;
                }
            }
            if (chosen == null) {
                throw new IllegalStateException("no constructor to build " + type.getName());
            }
            chosen.setAccessible(true);
            Class<?>[] parameters = chosen.getParameterTypes();
            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                arguments[i] = get(parameters[i]);
            }
            return chosen.newInstance(arguments);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot build " + type.getName(), e);
        }
    }
}
