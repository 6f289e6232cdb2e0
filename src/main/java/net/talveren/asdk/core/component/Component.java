package net.talveren.asdk.core.component;

/**
 * A part of the SDK registered in the service locator.
 */
public interface Component {
}
