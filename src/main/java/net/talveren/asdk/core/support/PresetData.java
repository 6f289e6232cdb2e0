package net.talveren.asdk.core.support;

import java.io.InputStream;
import java.util.Properties;

import net.talveren.asdk.core.Core;

/**
 * Values preset with the app in the asset gree_preset.properties; null when there is none.
 */
public final class PresetData {
    private PresetData() {}

    public static String get(String key) {
        Properties preset = new Properties();
        try {
            InputStream in = Core.getInstance().getContext().getAssets().open("gree_preset.properties");
            preset.load(in);
            in.close();
        } catch (java.io.IOException e) {
            return null;
        }
        return preset.getProperty(key);
    }
}
