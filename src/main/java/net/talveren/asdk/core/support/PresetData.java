package net.talveren.asdk.core.support;

/**
 * Values preset with the app; this app ships none, so the stored ones count.
 */
public final class PresetData {
    private PresetData() {}

    public static String get(String key) {
        return null;
    }
}
