package com.bytedance.ies.abmock;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs the app declares, by key; the precise ones are exposed (reported as seen) only when
 * they are read.
 */
public class ConfigContainer {
    private static final Map<String, ConfigItem> CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, ConfigItem> PRECISE_CONFIGS = new ConcurrentHashMap<>();

    public static void register(ConfigItem item, boolean precise) {
        (precise ? PRECISE_CONFIGS : CONFIGS).put(item.key, item);
    }

    public static Map<String, ConfigItem> getConfigMap() {
        return CONFIGS;
    }

    public static Map<String, ConfigItem> getPreciseConfigMap() {
        return PRECISE_CONFIGS;
    }
}
