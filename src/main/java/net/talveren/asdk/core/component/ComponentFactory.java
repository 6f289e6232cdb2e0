/*
 * Keeps one instance, built when the class loads, and returns it from getInstance as a Component.
 */
package net.talveren.asdk.core.component;

/**
 * Holds the one Component instance.
 */
public final class ComponentFactory implements Component {
    private static final ComponentFactory INSTANCE = new ComponentFactory();

    public static Component getInstance() {
        return INSTANCE;
    }
}
