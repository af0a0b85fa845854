/*
 * Runs each registered EventProcessPlugin of an app's PluginManager over an event at three stages:
 * before its string params go to the database, before its JSON params are packed, and after the
 * sender finishes packing. The first two stages find the manager by the event's app id and chain
 * the plugins, so registration order decides the final value. The third stage takes the manager
 * directly from the given instance. Plugins of other IPlugin types are skipped.
 */
package com.bytedance.applog.plugin;

import com.bytedance.applog.IAppLogInstance;
import com.bytedance.applog.store.EventV3;

import org.json.JSONObject;

/**
 * @description: 用于处理eventv3
 */
public class EventProcessDispatcher {

    /**
     * 插入到db前，依次交给已注册的EventProcessPlugin处理
     *
     * @param event        待处理的event
     * @param eventV3Param 待处理的eventv3的字符串
     */
    public static String processParamsBeforeInsertDB(EventV3 event, String eventV3Param) {
        PluginManager pluginManager = PluginManager.getInstance(event.getAppId());
        // When no instance exists for the app id, getInstance gives null and the input string is
        // returned unchanged.
        if (pluginManager != null) {
            for (IPlugin plugin : pluginManager.getPlugins()) {
                if (plugin instanceof EventProcessPlugin) {
                    // Each plugin receives what the previous one returned, so with plugins A then
                    // B the result is B(A(input)).
                    eventV3Param = ((EventProcessPlugin) plugin).processEventV3ParamsBeforeInsertDB(event, eventV3Param);
                }
            }
        }
        return eventV3Param;
    }

    /**
     * 打包前的处理
     *
     * @param event        待处理的event
     * @param eventV3Param json对象
     */
    public static JSONObject processParamsBeforePack(EventV3 event, JSONObject eventV3Param) {
        PluginManager pluginManager = PluginManager.getInstance(event.getAppId());
        if (pluginManager != null) {
            for (IPlugin plugin : pluginManager.getPlugins()) {
                if (plugin instanceof EventProcessPlugin) {
                    // Same chaining as the database stage, applied to the JSON object.
                    eventV3Param = ((EventProcessPlugin) plugin).processEventV3ParamsBeforePack(event, eventV3Param);
                }
            }
        }
        return eventV3Param;
    }

    /**
     * 上报打包完成后的处理
     */
    public static void processAfterSenderPacks(IAppLogInstance appLogInstance) {
        // A null instance means no plugin is notified.
        if (appLogInstance != null) {
            PluginManager pluginManager = appLogInstance.getPluginManager();
            if (pluginManager != null) {
                for (IPlugin plugin : pluginManager.getPlugins()) {
                    if (plugin instanceof EventProcessPlugin) {
                        ((EventProcessPlugin) plugin).processAfterSenderPacks();
                    }
                }
            }
        }
    }
}
