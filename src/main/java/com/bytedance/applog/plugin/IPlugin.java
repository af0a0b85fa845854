package com.bytedance.applog.plugin;

/**
 * A plug-in of one AppLog instance, registered with its PluginManager.
 */
public interface IPlugin {
    /** The name the plug-in is known by. */
    String getName();
}
