/*
 * Configures hybrid page hooks and monitoring from the web router model's hybrid settings. init
 * does nothing when the model or its hybrid config is absent or monitoring is switched off.
 * Otherwise it initializes the hook service and the monitor service fetched from ServiceManager,
 * and logs the elapsed time. Any Throwable is caught and logged, so a failure here does not reach
 * WebRouterManager.initMonitor.
 */
package com.bytedance.privacy.sandbox.channel.webrouter.monitor

import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.channel.webrouter.WebRouterManager
import com.bytedance.pumbaa.hybrid.api.IHybridHookService
import com.bytedance.pumbaa.hybrid.base.BridgeConfig
import com.bytedance.pumbaa.hybrid.base.HybridConfig
import com.bytedance.pumbaa.hybrid.base.InnerDomainConfig
import com.bytedance.pumbaa.hybrid.base.JsGuardConfig
import com.bytedance.pumbaa.hybrid.base.NavigationConfig
import com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService
import com.bytedance.pumbaa.hybrid.monitor.api.PnsHybridMonitorSampleModel
import com.bytedance.pumbaa.hybrid.monitor.config.BridgeMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.config.JsInjectionMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.config.WebViewMonitorConfig
import com.ss.android.ugc.aweme.framework.services.ServiceManager

object HybridMonitor {
    const val TAG = "Sandbox_LOG-HybridMonitor"

    fun init() {
        try {
            val webRouterModel = WebRouterManager.getWebRouterModel() ?: return
            val hybridConfig = webRouterModel.hybridMonitorConfig ?: return
            if (!hybridConfig.enableHybridMonitor) return
            val start = System.currentTimeMillis()
            // Navigation and bridge hooks are switched on explicitly; the inner-domain and JS
            // guard configs are passed with their defaults.
            ServiceManager.get().getService(IHybridHookService::class.java).init(HybridConfig(
                NavigationConfig().apply { this.isEnable = true },
                BridgeConfig().apply { this.isEnable = true },
                InnerDomainConfig(),
                JsGuardConfig()
            ))
            // Each monitor is enabled only by a positive sample rate, and the raw rates are passed
            // along as well. For example, webview 0.0 with jsb 0.5 leaves WebView monitoring off
            // but turns bridge monitoring on.
            ServiceManager.get().getService(IHybridMonitorPureService::class.java).init(HybridMonitorConfig(
                WebViewMonitorConfig(hybridConfig.hybridMonitorSample.webview > 0.0, rootActivityName = hybridConfig.rootActivityName),
                BridgeMonitorConfig(hybridConfig.hybridMonitorSample.jsb > 0.0),
                JsInjectionMonitorConfig(hybridConfig.hybridMonitorSample.jsinjection > 0.0),
                PnsHybridMonitorSampleModel(hybridConfig.hybridMonitorSample.webview, hybridConfig.hybridMonitorSample.jsb, hybridConfig.hybridMonitorSample.jsinjection)
    ))
            val cost = System.currentTimeMillis() - start
            SandboxManager.config?.log?.d(TAG, "init hybrid monitor success, cost = $cost")
        } catch (e: Throwable) {
            SandboxManager.config?.log?.e(TAG, "init hybrid monitor error: $e")
            e.printStackTrace()
        }
    }
}
