package com.bytedance.ies.abmock;

/**
 * One registered config: its key, the kind of value and whether it is read from the launch
 * repository (fixed for the whole run).
 */
public class ConfigItem {
    public final String key;
    public final SaveConfigType.ConfigType type;
    public final boolean isLaunch;

    public ConfigItem(String key, SaveConfigType.ConfigType type, boolean isLaunch) {
        this.key = key;
        this.type = type;
        this.isLaunch = isLaunch;
    }
}
