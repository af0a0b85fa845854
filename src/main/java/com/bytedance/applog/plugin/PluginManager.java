/*
 * Keeps an ordered plugin list for one app instance, and getInstance reaches that list through the
 * instance registered for an app id.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.AppLogHelper;
import com.bytedance.applog.AppLogInstance;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PluginManager {
    /**
     * Copy-on-write lets the dispatcher loop over the list while another thread registers or
     * unregisters, without ConcurrentModificationException. The same plugin added twice runs
     * twice.
     */
    private final List<IPlugin> plugins = new CopyOnWriteArrayList<>();

    /**
     * 注册单个插件
     * @param plugin 待注册的插件
     */
    public void registerPlugin(IPlugin plugin) {
        plugins.add(plugin);
    }
    /**
     * 注册多个插件
     * @param pluginList 待注册的插件列表
     */
    public void registerPlugins(List<IPlugin> pluginList) {
        plugins.addAll(pluginList);
    }

    /**
     * 反注册
     * @param plugin 待反注册的插件
     */
    public void unregisterPlugin(IPlugin plugin){
        // Removes only the first equal entry.
        plugins.remove(plugin);
    }

    /**
     * 获取已注册的插件
     */
    public List<IPlugin> getPlugins() {
        // Returns the live list rather than a copy.
        return plugins;
    }

    /**
     * 获取插件管理器
     * @param appId appId
     * @return pluginManager 插件管理器
     */
    public static PluginManager getInstance(String appId){
        PluginManager pluginManager = null;
        AppLogInstance appLogInstance = AppLogHelper.getInstanceByAppId(appId);
        if (appLogInstance != null) {
            pluginManager = appLogInstance.getPluginManager();
        }
        // Null when no instance is registered for the app id.
        return pluginManager;
    }
}
