package net.talveren.asdk.core.ui;

/**
 * The page view a command came from (GreeWebView).
 */
public interface CommandInterface {
}
