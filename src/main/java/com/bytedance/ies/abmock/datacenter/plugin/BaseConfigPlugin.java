package com.bytedance.ies.abmock.datacenter.plugin;

import com.bytedance.ies.abmock.ConfigItem;

import java.util.Map;

/**
 * A module that declares configs of its own, saved alongside the host's.
 */
public abstract class BaseConfigPlugin {
    public abstract Map<String, ConfigItem> getConfigMap();
}
