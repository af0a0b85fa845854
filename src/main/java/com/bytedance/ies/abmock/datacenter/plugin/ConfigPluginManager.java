/*
 * Holds one shared registry of plug-ins keyed by instance; registering an instance again
 * overwrites its enabled flag.
 */
package com.bytedance.ies.abmock.datacenter.plugin;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The config plug-ins, each with whether it is enabled.
 */
public class ConfigPluginManager {
    private static final ConfigPluginManager INSTANCE = new ConfigPluginManager();

    private final Map<BaseConfigPlugin, Boolean> plugins = new ConcurrentHashMap<>();

    public static ConfigPluginManager getInstance() {
        return INSTANCE;
    }

    public void register(BaseConfigPlugin plugin, boolean enabled) {
        plugins.put(plugin, enabled);
    }

    /**
     * Returns the live map itself, so callers see later registrations and may modify it.
     */
    public Map<BaseConfigPlugin, Boolean> getConfigPluginMap() {
        return plugins;
    }
}
