/*
 * Stand-in for the event-log SDK's instance interface (not served by any registry).
 */
package com.bytedance.applog;

import com.bytedance.applog.plugin.PluginManager;

public interface IAppLogInstance {
    String getAppId();

    PluginManager getPluginManager();
}
