/*
 * Starts the privacy sandbox and keeps its configuration in step with remote settings. init builds
 * a SandboxConfig from app identity, injectors, a user id getter and a settings model whose
 * lambdas read the per-channel config objects when called. It then registers logging and report
 * observers and starts the sandbox. It also registers a settings listener that clears the bridge
 * settings cache, refreshes every config object and ends by telling SandboxManager that settings
 * changed. Configs come either from JSON strings under common_settings or, when the callback gets
 * null, from each settings class.
 */
package com.bytedance.lvpro.ttp

import com.bytedance.applog.AppLog
import com.bytedance.lvpro.applog.ByteInfoLogger
import com.bytedance.lvpro.ttp.config.SandboxApp2AppConfig
import com.bytedance.lvpro.ttp.config.SandboxApp2AppSettings
import com.bytedance.lvpro.ttp.config.SandboxDomainConfig
import com.bytedance.lvpro.ttp.config.SandboxDomainSettings
import com.bytedance.lvpro.ttp.config.SandboxHardBlockConfig
import com.bytedance.lvpro.ttp.config.SandboxHardBlockSettings
import com.bytedance.lvpro.ttp.config.SandboxNetworkConfig
import com.bytedance.lvpro.ttp.config.SandboxNetworkSettings
import com.bytedance.lvpro.ttp.config.SandboxSystemApiConfig
import com.bytedance.lvpro.ttp.config.SandboxSystemApiSettings
import com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkConfig
import com.bytedance.lvpro.ttp.config.SandboxThirdPartySdkSettings
import com.bytedance.lvpro.ttp.config.SandboxWebRouterConfig
import com.bytedance.lvpro.ttp.config.SandboxWebRouterSettings
import com.bytedance.lvpro.ttp.config.SettingsObtainer
import com.bytedance.lvpro.ttp.config.TTPSdkConfig
import com.bytedance.lvpro.ttp.config.TTPSdkConfigSettings
import com.bytedance.lvpro.ttp.config.getConfig
import com.bytedance.lvpro.ttp.config.NetworkModelConfig
import com.bytedance.lvpro.ttp.helper.ReportHelper
import com.bytedance.lvpro.ttp.infrastructure.base.ModuleCommon
import com.bytedance.lvpro.ttp.pumbaa.CapCutPumbaaConfig
import com.bytedance.lvpro.ttp.settings.ISettingsUpdateListener
import com.bytedance.lvpro.ttp.settings.SettingsConfigProviderImpl
import com.bytedance.lvpro.ttp.settings.SettingsValues
import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.news.common.settings.SettingsConfig
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.IUserIdGetter
import com.bytedance.privacy.sandbox.SandboxManager
import com.bytedance.privacy.sandbox.api.active.IActiveObserver
import com.bytedance.privacy.sandbox.api.active.IHardBlockObserver
import com.bytedance.privacy.sandbox.api.config.SandboxBlockConfig
import com.bytedance.privacy.sandbox.api.config.SandboxChannelSwitchConfig
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.api.config.SandboxModel
import com.bytedance.privacy.sandbox.api.config.SandboxSettingsModel
import com.google.gson.Gson
import org.json.JSONObject

object SandboxSdkInit {

    /**
     * Shared log tag for every message written from this object.
     */
    const val TAG = "Region_LOG-Dispatch_LOG-Sandbox_LOG-WebHook_LOG-"

    @Suppress("LongMethod")
    fun init() {
        ByteInfoLogger.d(TAG, "SandboxSdkInit_init")

        object : LazyConfig {
            override fun create(): SettingsConfig {
                return SettingsConfigProviderImpl().config
            }
        }

        // Update schema immediately is chosen by device score alone: a score of 8.6 gives true,
        // 8.5 gives false.
        val config = SandboxConfig.Builder()
                .setAppId(AppContext.aid)
                .setChannel(AppContext.channel)
                .setOutBuild(AppContext.isOutBuild)
                .setApplication(ModuleCommon.application)
                .setLogInject(LogInject())
                .setSlardarInject(SlardarInject())
                .setReportInject(ReportInject())
                .setDeviceId {
                    AppContext.deviceId
                }
                .setUserIdGetter(object : IUserIdGetter {
                    override fun getUserId(): String {
                        val uid = AppLog.getUserID()
                        // Treats null, empty and "0" alike as no signed-in user, so the sandbox
                        // always receives either a real id or an empty string.
                        return if (uid.isNullOrEmpty() || uid == "0") {
                            ""
                        } else {
                            uid
                        }
                    }
                })
                .setSandboxSettingsModel(
                        SandboxSettingsModel(
                                { TTPSdkConfig.sandboxEnable() },
                                {
                                    // Each setting is passed as a lambda, so these enable flags
                                    // are read whenever the sandbox invokes it, not once at build
                                    // time; a fresh switch config is built on every call.
                                    SandboxChannelSwitchConfig(
                                            SandboxApp2AppConfig.getConfig().enable,
                                            SandboxSystemApiConfig.config.enable,
                                            SandboxNetworkConfig.config.enable,
                                            SandboxThirdPartySdkConfig.config.enable,
                                            SandboxWebRouterConfig.getConfig().enable
                                    )
                                },
                                {
                                    // Returns the current hard block config each time, picking up
                                    // any value applied later by updateConfig.
                                    SandboxHardBlockConfig.config
                                },
                                {
                                    // When SettingsHelper already holds a model, the defaults
                                    // below are written into that shared instance, not a copy, so
                                    // they persist for later calls.
                                    val model = SettingsHelper.sandboxModel ?: SandboxModel()
                                    // A missing boot config is filled with the default from
                                    // NetworkModelConfig rather than left null.
                                    if (null == model.networkModel.bootConfig) {
                                        model.networkModel.bootConfig = NetworkModelConfig.getDefaultCCBootConfig()
                                    }
                                    // Null or empty root activity names both fall back to the
                                    // fixed default activity.
                                    if (model.webRouterModel.hybridMonitorConfig.rootActivityName.isNullOrEmpty()) {
                                        model.webRouterModel.hybridMonitorConfig.rootActivityName = "com.vega.main.MainActivity"
                                    }
                                    model
                                }
                        )
                )
                .setUpdateSchemaImmediately(AppContext.deviceScore >= 8.6)
                .build()

        SandboxManager.addInitObserver(object : ISdkInitObserver {
            override fun onInitialized() {
                ByteInfoLogger.i(TAG, "SandboxSdkInit_init addInitObserver onInitialized")
            }
        })
        SandboxManager.addActiveObserver(object : IActiveObserver {
            override fun onActive(isActivated: Boolean, enableStrategy: Int) {
                ByteInfoLogger.i(TAG, "SandboxSdkInit_init addActiveObserver onActive_isActivated = $isActivated")
            }
        })
        // The config argument is not used; any hard block update only refreshes the report header.
        SandboxManager.addHardBlockObserver(object : IHardBlockObserver {
            override fun onConfigUpdate(config: SandboxBlockConfig?) {
                // the second parameter keeps its default value
                ReportHelper.updateReportHeader(ModuleCommon.application, from = "onSandboxHardBlockConfigUpdate")
            }
        })
        // Must run after the builder above, since the sandbox receives all injectors and settings
        // lambdas through this single config.
        SandboxManager.initSandbox(config)

        SettingsManagerWrapper.addSettingsCallBack(object : ISettingsUpdateListener {
            override fun onSettingsUpdate(settingsData: SettingsValues?) {
                // Cleared in both branches, so recorded bridge settings never survive from an
                // earlier update.
                SettingsObtainer.clearBridgeSettingsCache()
                // Non-null settings path: flushes the values, then applies configs parsed from the
                // app settings JSON. If common_settings is absent, no config object is updated,
                // but onSettingsUpdate still runs.
                settingsData?.let { values ->
                    SettingsHelper.flushSettings(values, ModuleCommon.application)

                    val appSettings = values.appSettings
                    updateConfigFromAppSettings(appSettings)

                    // Called last so the sandbox sees configs that were already recorded and
                    // updated above.
                    SandboxManager.onSettingsUpdate()
                } ?: run {
                    // Null settings path: re-records every config from its settings class, then
                    // updates each one. The recording must come first, because the cache was just
                    // cleared. The pumbaa config is not handled here.
                    settingsObtainerRecord()
                    SandboxHardBlockConfig.updateConfig()
                    TTPSdkConfig.updateConfig()
                    SandboxNetworkConfig.updateConfig()
                    SandboxSystemApiConfig.updateConfig()
                    SandboxApp2AppConfig.updateConfig()
                    SandboxThirdPartySdkConfig.updateConfig()
                    SandboxWebRouterConfig.updateConfig()
                    SandboxDomainConfig.updateConfig()
                    SandboxManager.onSettingsUpdate()
                }
            }
        })
    }

    /**
     * Records the value from each settings class under its matching config class, covering eight
     * configs in the same order as the updateConfig calls in the null branch.
     */
    private fun settingsObtainerRecord() {
        SettingsObtainer.recordBridgeSettings(SandboxHardBlockSettings::class.getConfig(), SandboxHardBlockConfig::class.java)
        SettingsObtainer.recordBridgeSettings(TTPSdkConfigSettings::class.getConfig(), TTPSdkConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxNetworkSettings::class.getConfig(), SandboxNetworkConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxSystemApiSettings::class.getConfig(), SandboxSystemApiConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxApp2AppSettings::class.getConfig(), SandboxApp2AppConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxThirdPartySdkSettings::class.getConfig(), SandboxThirdPartySdkConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxWebRouterSettings::class.getConfig(), SandboxWebRouterConfig::class.java)
        SettingsObtainer.recordBridgeSettings(SandboxDomainSettings::class.getConfig(), SandboxDomainConfig::class.java)
    }

    /**
     * For each known key in common_settings, parses the JSON string into its config class with
     * Gson, records it with SettingsObtainer and then calls that class's updateConfig. Missing
     * keys yield an empty string from optString and are skipped, so only the configs present in
     * this payload change.
     */
    private fun updateConfigFromAppSettings(appSettings: JSONObject) {
        try {
            val commonSettings = appSettings.optJSONObject("common_settings")
            commonSettings?.let { settings ->
                settings.optString("sandbox_block_config").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxHardBlockConfig::class.java)
                    // Recording comes before updateConfig here, the same order used in the null
                    // settings branch.
                    SettingsObtainer.recordBridgeSettings(config, SandboxHardBlockConfig::class.java)
                    SandboxHardBlockConfig.updateConfig()
                }

                settings.optString("cc_dispatch_sdk_settings").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, TTPSdkConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, TTPSdkConfig::class.java)
                    TTPSdkConfig.updateConfig()
                }

                settings.optString("cc_sandbox_network").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxNetworkConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxNetworkConfig::class.java)
                    SandboxNetworkConfig.updateConfig()
                }

                settings.optString("cc_sandbox_system_api").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxSystemApiConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxSystemApiConfig::class.java)
                    SandboxSystemApiConfig.updateConfig()
                }

                settings.optString("cc_sandbox_app2app").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxApp2AppConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxApp2AppConfig::class.java)
                    SandboxApp2AppConfig.updateConfig()
                }

                settings.optString("cc_sandbox_third_party_sdk").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxThirdPartySdkConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxThirdPartySdkConfig::class.java)
                    SandboxThirdPartySdkConfig.updateConfig()
                }

                settings.optString("cc_sandbox_web_router").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxWebRouterConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxWebRouterConfig::class.java)
                    SandboxWebRouterConfig.updateConfig()
                }

                settings.optString("cc_app_domain_config").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, SandboxDomainConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, SandboxDomainConfig::class.java)
                    SandboxDomainConfig.updateConfig()
                }

                // This config is only recorded; unlike the keys above, no updateConfig call
                // follows.
                settings.optString("android_pumbaa_config").takeIf { it.isNotEmpty() }?.let { configJson ->
                    val config = Gson().fromJson(configJson, CapCutPumbaaConfig::class.java)
                    SettingsObtainer.recordBridgeSettings(config, CapCutPumbaaConfig::class.java)
                }
            }
        } catch (e: Exception) {
            // One bad value stops all later keys. For example, malformed JSON under
            // cc_sandbox_network leaves the block and dispatch configs applied, but skips system
            // api, app2app, third party sdk, web router, domain and pumbaa. The listener's caller
            // still goes on to onSettingsUpdate.
            ByteInfoLogger.e(TAG, "Error updating config from appSettings: $e")
        }
    }

}
