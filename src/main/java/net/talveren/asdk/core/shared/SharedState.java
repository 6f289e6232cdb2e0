package net.talveren.asdk.core.shared;

import java.util.concurrent.ConcurrentHashMap;

/**
 * State shared between the SDK's parts for the life of the process.
 */
public final class SharedState extends ConcurrentHashMap<String, Object> {
}
