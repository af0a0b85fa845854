/*
 * Sets up and switches on the sandbox network channel, but only while the channel switch in the
 * sandbox settings is on. init and onSandboxActive both lead to initNetworkChannel. It registers
 * the config center, the domain identifier, the event interceptor, the TNC callback and the native
 * callback, then marks the channel as initialized so later calls do nothing. onSandboxActive also
 * caches the Orbu boot config the first time and activates the native manager with the given
 * strategy. Each activation and each settings update recomputes whether dispatch reporting should
 * record request interception, which happens only while sandbox interception is not in force.
 */
package com.bytedance.privacy.sandbox.channel.network

import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.privacy.dispatch.report.DispatchReportUtils
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.channel.IChannelInit
import com.bytedance.privacy.sandbox.api.channel.network.NetworkConfig
import com.bytedance.privacy.sandbox.api.channel.network.NetworkModel
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.channel.network.helper.DomainTypeIdentifier
import com.bytedance.privacy.sandbox.channel.network.interceptor.OrbuSandboxInterceptor
import com.bytedance.privacy.sandbox.channel.network.interceptor.TncSandboxInterceptor
import com.bytedance.ttnet.tnc.TNCManager
import com.jalnemex.core.TTKOrbu
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.config.IConfigCenter
import com.jalnemex.core.init.TTKNativeNetworkManager
import java.util.concurrent.atomic.AtomicBoolean

object NetworkManager : IChannelInit {

    private const val TAG = "Sandbox_LOG-NetworkManager"

    /**
     * 是否初始化network渠道，用来判断是否执行initNetworkChannel
     */
    internal val hasInitNetworkChannel = AtomicBoolean(false)

    /**
     * Orbu的配置，用来获取boot信息
     */
    private var bootConfig: BootConfig? = null

    /**
     * Read fresh from the settings supplier on every access, so it follows the latest sandbox
     * config; it is null when any link in the chain is missing.
     */
    internal val networkModel: NetworkModel?
        get() = SandboxManager.config?.sandboxSettingsModel?.sandboxModelConfig?.invoke()?.networkModel

    /**
     * 渠道的初始化开关
     */
    override fun isInitEnable(): Boolean =
        SandboxManager.config?.sandboxSettingsModel?.sandboxChannelSwitchConfig?.invoke()?.sandboxNetworkEnable ?: false

    override fun init(config: SandboxConfig) {
        // A disabled switch stops here, but onSandboxActive checks the switch again on each call
        // and can still initialize the channel once it turns on.
        if (!isInitEnable()) {
            config.log.e(TAG, "NetworkManager not init, isInitEnable = ${isInitEnable()}")
            return
        }
        initNetworkChannel()
        config.log.d(TAG, "NetworkManager has initialized")
    }

    /**
     * 开始渠道的真正初始化
     */
    private fun initNetworkChannel() {
        try {
            // The flag is set only after every registration succeeds, so a throw partway through
            // leaves it false and the next call repeats the whole sequence.
            if (hasInitNetworkChannel.get()) return
            //region 初始化渠道
            // 设置配置中心
            TTKOrbu.setConfigCenter(object : IConfigCenter {
                // Called by Orbu when it needs its config; it falls back to the default boot
                // config whenever the network model or its boot config is absent.
                override fun updateConfig(): BootConfig {
                    return networkModel?.bootConfig ?: NetworkConfig.getDefaultBootConfig()
                }
            })
            // 设置域名归一化
            TTKOrbu.setDomainTypeIdentifier(DomainTypeIdentifier)
            // 加载Pumbaa
            TTKNativeNetworkManager.loadPumbaa(2)
            // 开启对网络事件的拦截
            EventHandlerManager
                .switchEventHandler(OrbuSandboxInterceptor, true)
            // 设置TNC回调拦截
            TNCManager.getInstance().setTncSandbox(TncSandboxInterceptor)
            // 设置Native回调拦截
            TTKNativeNetworkManager.setTTKNativeCallback(GlobalNetworkMonitor)
            hasInitNetworkChannel.set(true)
            //endregion
        } catch (t: Throwable) {
            // Errors are logged and swallowed, so a failed channel setup does not propagate to
            // init or onSandboxActive.
            SandboxManager.config?.log?.e(TAG, "initNetworkChannel run error: $t")
            t.printStackTrace()
        }
    }

    fun onSandboxActive(isActivated: Boolean, enableStrategy: Int) {
        SandboxManager.config?.log?.d(TAG, "onSandboxActive: isActivated=$isActivated, enableStrategy=$enableStrategy")
        if (isInitEnable()) {
            initNetworkChannel()
            // The boot config is fetched once and kept for the life of this object; later settings
            // changes do not refresh it.
            if (bootConfig == null) {
                bootConfig = TTKOrbu.getBootConfig()
            }
            TTKNativeNetworkManager.active(enableStrategy)
        }
        updateReportState()
    }

    fun onSettingsUpdate() {
        updateReportState()
    }

    /**
     * 需要在settings更新 或者 当前进程激活时 调用
     */
    private fun updateReportState() {
        // For example, with the interceptor enabled and the switch on this becomes false, so
        // interception is not reported; if either one is off it becomes true.
        DispatchReportUtils.needReportRequestIntercept = !sandboxNetworkEnable()
    }

    /**
     * TTKOrbu.enableInterceptor 与渠道初始化开关同时满足时，沙箱网络拦截才生效
     */
    fun sandboxNetworkEnable(): Boolean = TTKOrbu.enableInterceptor() && isInitEnable()

    /**
     * 判断是否有bootConfig的配置，有的话说明是Boot配置生效了
     */
    fun hasBootAgConfig(): Boolean {
        return bootConfig?.let {
            val agConfig = it.agConfig.ag
            // True only with a non-empty dataflowId plus at least one host or path; an id with no
            // hosts and no paths yields false.
            agConfig.dataflowId.isNotEmpty() && (agConfig.hosts.isNotEmpty() || agConfig.paths.isNotEmpty())
        } ?: false
    }

    /**
     * Stays null until onSandboxActive has cached a boot config.
     */
    fun getThirdPartyFallbackDFID(): String? = bootConfig?.thirdPartyFallbackDFID

}
