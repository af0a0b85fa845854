/*
 * Starts hybrid monitoring and keeps it configurable. init first samples the config, then
 * registers the activity and fragment scene monitors in every case. When the hook service exists,
 * it also installs navigation, activity and bridge interceptors for each area that is still
 * enabled. The monitors it creates are kept in fields so updateConfig can push a newly sampled
 * config into them. Sampling changes the passed config in place and can only switch areas off, so
 * every consumer sees flags that are already sampled.
 */
package com.bytedance.pumbaa.hybrid.monitor.impl

import android.util.Log
import android.view.View

import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.common.business.lifecycle.ActivityLifecycle
import com.bytedance.pumbaa.common.business.lifecycle.FragmentLifecycle
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.hybrid.api.IHybridHookService
import com.bytedance.pumbaa.hybrid.monitor.api.IHybridMonitorPureService
import com.bytedance.pumbaa.hybrid.monitor.config.HybridMonitorConfig
import com.bytedance.pumbaa.hybrid.monitor.jsb.MonitorBridgeInterceptor
import com.bytedance.pumbaa.hybrid.monitor.jsinjection.JSInjectionMonitorUtils
import com.bytedance.pumbaa.hybrid.monitor.webview.navigation.ChromeCustomTabReporter
import com.bytedance.pumbaa.hybrid.monitor.webview.navigation.MonitorNavigationInterceptor
import com.bytedance.pumbaa.hybrid.monitor.webview.router.ActivityInterceptor
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.ActivitySceneMonitor
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.ConversionRecorder
import com.bytedance.pumbaa.hybrid.monitor.webview.scene.FragmentSceneMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import com.ss.android.ugc.aweme.thread.ThreadPoolHelper
import com.ss.android.ugc.aweme.thread.ThreadPoolOptions
import com.ss.android.ugc.aweme.thread.ThreadPoolType

import kotlin.random.Random

/**
 * @Description HybridMonitor 服务接口实现
 */
@ServiceImpl(service = [IHybridMonitorPureService::class])
class HybridMonitorPureServiceImpl : IHybridMonitorPureService {

    /**
     * Each stays null until init creates it, and updateConfig skips any that are still null.
     */
    private var activityMonitor: ActivitySceneMonitor? = null
    private var fragmentMonitor: FragmentSceneMonitor? = null
    private var navigationMonitor: MonitorNavigationInterceptor? = null
    private var bridgeMonitor: MonitorBridgeInterceptor? = null

    override fun init(config: HybridMonitorConfig, proxy: CommonProxy?) {
        // 采样率控制判断
        changeMonitorConfigBySample(config)

        // The monitor from the caller's proxy wins; the service lookup is used only when the proxy
        // or its event monitor is null.
        val monitor = proxy?.eventMonitor
            ?: ServiceManager.get().getService(IEventMonitor::class.java)

        // 注册 activity 监听
        val activityMonitor = ActivitySceneMonitor(config.webViewMonitorConfig)
        ActivityLifecycle.registerLifecycleCallbacks(activityMonitor)
        this.activityMonitor = activityMonitor

        // 注册 fragment 监听
        val fragmentMonitor = FragmentSceneMonitor(config.webViewMonitorConfig)
        FragmentLifecycle.registerLifecycleCallbacks(fragmentMonitor)
        this.fragmentMonitor = fragmentMonitor

        JSInjectionMonitorUtils.setConfig(config.jsInjectionMonitorConfig)

        val hybridHookService = ServiceManager.get().getService(
            IHybridHookService::class.java
        )

        // With no hook service, init installs only the lifecycle monitors and the JS injection
        // config.
        hybridHookService?.let {
            // webview 相关开关
            if (config.webViewMonitorConfig.enable) {
                // 设置自定义根页面
                ConversionRecorder.rootActivityName = config.webViewMonitorConfig.rootActivityName

                // This is set on the class before the instance is registered, so
                // notifySparkWebViewEvent reports through the same monitor; it stays unset if
                // webview monitoring was sampled off.
                MonitorNavigationInterceptor.eventMonitor = monitor
                MonitorNavigationInterceptor(config.webViewMonitorConfig, monitor).also {
                    navigationMonitor = it
                    hybridHookService.registerNavigationInterceptor(it)
                }
                hybridHookService.registerActivityInterceptor(
                    ActivityInterceptor(
                        config.webViewMonitorConfig
                    )
                )
                ChromeCustomTabReporter.setConfig(config.webViewMonitorConfig)
                ChromeCustomTabReporter.setEventMonitor(monitor)
            }
            // bridge 相关开关
            if (config.bridgeMonitorConfig.enable) {
                // A fixed pool with one named thread is created for each init call that enables
                // bridge monitoring and is handed to the bridge interceptor.
                val executor = ThreadPoolHelper.createExecutor(
                    ThreadPoolOptions
                        .newBuilder(ThreadPoolType.FIXED)
                        .nThread(1)
                        .name("hybrid_security_monitor_jsb")
                        .build()
                )
                MonitorBridgeInterceptor(config.bridgeMonitorConfig, monitor, executor).also {
                    bridgeMonitor = it
                    hybridHookService.registerBridgeInterceptor(it)
                }
            }
        }
    }

    /**
     * This reaches only the components init created. If webview or bridge was sampled off at init,
     * those interceptors were never registered, and a later enabled config does not register them.
     * The event monitor of the tab reporter is not replaced here.
     */
    override fun updateConfig(config: HybridMonitorConfig) {
        // 采样率控制判断
        changeMonitorConfigBySample(config)

        activityMonitor?.setConfig(config.webViewMonitorConfig)
        fragmentMonitor?.setConfig(config.webViewMonitorConfig)
        navigationMonitor?.config = config.webViewMonitorConfig
        bridgeMonitor?.config = config.bridgeMonitorConfig
        JSInjectionMonitorUtils.setConfig(config.jsInjectionMonitorConfig)
        ChromeCustomTabReporter.setConfig(config.webViewMonitorConfig)
    }

    override fun notifySparkWebViewEvent(
        url: String?,
        webView: View?
    ) {
        MonitorNavigationInterceptor.notifyHybridReport(url, webView)
    }

    private fun sampleHit(value: Double, type: String): Boolean {
        // Random.nextDouble is in [0, 1), so a rate of 0.3 passes about 30% of the time, and any
        // rate of 1.0 or more always passes.
        val hitSample = Random.nextDouble() <= value
        Log.d(
            "HybridMonitor",
            "type:${type}-sampleRate:${value}-hitSample:${hitSample}"
        )
        return hitSample
    }

    private fun changeMonitorConfigBySample(config: HybridMonitorConfig) {
        // A samplingConfig set on the config takes priority over the remote settings.
        val sample = config.samplingConfig ?: PnsHybridMonitorSampleSettings.getValue()

        // Each area draws its own sample, and only while it is enabled. A miss writes enable =
        // false into the caller's object, and nothing here sets it back to true.
        if (config.webViewMonitorConfig.enable && !sampleHit(sample.webview, "webview")) {
            config.webViewMonitorConfig.enable = false
        }

        if (config.bridgeMonitorConfig.enable && !sampleHit(sample.jsb, "jsb")) {
            config.bridgeMonitorConfig.enable = false
        }

        if (config.jsInjectionMonitorConfig.enable && !sampleHit(sample.jsinjection, "jsinjection")) {
            config.jsInjectionMonitorConfig.enable = false
        }

    }

}
