package com.bytedance.ies.abmock;

import com.bytedance.ies.abmock.annotations.ABKey;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The configs the app declares, by key; the precise ones are exposed (reported as seen) only when
 * they are read.
 */
public class ConfigContainer {
    private static final Map<String, ConfigItem> CONFIGS = new ConcurrentHashMap<>();
    private static final Map<String, ConfigItem> PRECISE_CONFIGS = new ConcurrentHashMap<>();
    /** The value types of ConfigType's kinds, in its order; any other type is an OBJECT. */
    private static final List<Class> TYPES = Arrays.asList(boolean.class, int.class, long.class, float.class, double.class,
            String.class, String[].class);

    public static void register(ConfigItem item, boolean precise) {
        (precise ? PRECISE_CONFIGS : CONFIGS).put(item.key, item);
    }

    /**
     * Registers the settings and experiment classes the app declares: each under its key (@SettingsKey
     * or @ABKey), of the kind of its @Group field, a launch experiment as such.
     */
    public static void register(Class... classes) {
        for (Class originClass : classes) {
            int type = TYPES.indexOf(SettingsManager.getInstance().getFieldClass(originClass));
            ABKey abKey = (ABKey) originClass.getAnnotation(ABKey.class);
            register(new ConfigItem(ConfigCenter.getInstance().getKey(originClass),
                    SaveConfigType.ConfigType.values()[type < 0 ? TYPES.size() : type], abKey != null && abKey.launchExperiment()), false);
        }
    }

    public static Map<String, ConfigItem> getConfigMap() {
        return CONFIGS;
    }

    public static Map<String, ConfigItem> getPreciseConfigMap() {
        return PRECISE_CONFIGS;
    }
}
