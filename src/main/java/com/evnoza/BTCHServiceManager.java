/*
 * Looks up host-provided services through ServiceManager and forwards calls to them:
 * configuration, network tags, event reports and exception reports. Each method fetches its
 * service on every call. When the service is not registered, the getters return null and the
 * report methods do nothing, so callers must handle null and reports can be dropped silently.
 */
package com.evnoza;

import android.util.Log;

import com.ss.android.ugc.aweme.framework.services.ServiceManager;

import java.util.Map;

import org.json.JSONObject;

/**
 * 通过ServiceManager获取上层提供的服务
 */
public class BTCHServiceManager {
    private static final String TAG = "BTCHServiceManager";
    /**
     * Private constructor keeps this a static-only helper.
     */
    private BTCHServiceManager() {
    }

    /**
     * 获取上层提供的ByteBenchConfiguration配置
     *
     * @return {@link ByteBenchConfiguration}
     */
    public static ByteBenchConfiguration getConfigurationByService() {
        Log.d(TAG, "getConfigurationByService: service manager");
        // Looked up on each call rather than cached in a field.
        IBTCHConfiguration application = ServiceManager.get().getService(IBTCHConfiguration.class);
        if (application != null) {
            return application.getByteBenchConfig();
        }
        return null;
    }

    /**
     * 获取网络层提供的Tag
     *
     * @return 由{@link IBTCHNetTag}提供的Tag，服务不存在时为null
     */
    public static Map<String, String> getNetTag() {
        IBTCHNetTag application = ServiceManager.get().getService(IBTCHNetTag.class);
        if (application != null) {
            return application.getNetTag();
        }
        return null;
    }

    /**
     * 上报ApPlog内容
     *
     * @param event 事件
     * @param data  通用参数
     */
    public static void onEventReport(String event, JSONObject data) {
        IBTCHApplog application = ServiceManager.get().getService(IBTCHApplog.class);
        if (application != null) {
            application.onEvent(event, data);
        }
    }

    /**
     * 上报Exception内容
     *
     * @param throwable Throwable
     */
    public static void onExceptionReport(Throwable throwable) {
        // With no handler registered, the throwable is discarded without any logging.
        IBTCHSlardar application = ServiceManager.get().getService(IBTCHSlardar.class);
        if (application != null) {
            application.onException(throwable);
        }
    }

}
