/*
 * Boots three engines in a fixed order inside init. First the decision settings are bound, then
 * the CEP engine is configured with host identifiers, then TTM core is started with constant
 * options. Last, the rule engine is activated, but only if the decision engine switch is on. The
 * ConfigProvider handed to RuleEngineService forwards each query to DecisionEngineSwitchSettings
 * at call time, so later settings values reach the engine without reactivation. Rule-engine
 * reports go to the IEventMonitor service. Repeated init calls skip CEP and TTM setup through
 * their own guards, while initEngine has no guard of its own.
 */
package com.bytedance.privacy.pumbaa.adapter.engine

import android.app.Application
import android.content.Context

import com.bytedance.pitaya.cep_engine.CepEngineManager
import com.bytedance.pitaya.cep_engine.CepHostConfig
import com.bytedance.pns.engine.ConfigProvider
import com.bytedance.pns.engine.ConstPoolConfig
import com.bytedance.pns.engine.Reporter
import com.bytedance.pns.engine.RuleEngineService
import com.bytedance.privacy.pumbaa.adapter.PumbaaManager
import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig
import com.bytedance.privacy.pumbaa.adapter.config.internal.DecisionEngineSwitchSettings
import com.bytedance.privacy.pumbaa.adapter.config.internal.DeviceConfig
import com.bytedance.privacy.pumbaa.adapter.config.internal.InnerConstPoolConfig
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.tiktok.ttm.TTMCore

import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONException
import org.json.JSONObject

internal class PumbaaEngine {
    /**
     * Read and written only inside the synchronized initCepEngine. It is set only after
     * configEngine returns, so a throw leaves it false and a later call tries again.
     */
    private var hasConfigCepEngine = false
    /**
     * compareAndSet lets TTM init run at most once per instance, even under concurrent calls. The
     * flag flips before initTTM runs, so a failure inside initTTM is never retried.
     */
    private val isInitTriggered = AtomicBoolean(false)

    @Throws(JSONException::class)
    fun init(application: Application,config: PumbaaConfig) {
        // Must come before the rest of init, because the switch checks in initEngine read the
        // getter stored here. Without it they would see only default config.
        DecisionEngineSwitchSettings.init(config)
        // A JSONException thrown here escapes init and skips both the TTM and rule-engine steps.
        initCepEngine()
        initTTMCore(application)
        initEngine(application)
    }
    private fun initEngine(application: Application) {
        // Any Throwable from the switch check, reporter registration or activation is swallowed,
        // so this step never fails init.
        try {

            // Checked once per init call. When the switch is off, neither a reporter nor the
            // engine is set up, even if the switch turns on later.
            if (!DecisionEngineSwitchSettings.isEnable()) {
                return
            }

            RuleEngineService.registerReporter(object : Reporter {
                override fun report(
                    serviceName: String,
                    metrics: JSONObject?,
                    category: JSONObject?
                ) {
                    // The monitor service is looked up on every report. Category is passed before
                    // metrics, which is the order monitorEvent takes.
                    ServiceManager.get().getService(IEventMonitor::class.java).monitorEvent(
                        serviceName,
                        category,
                        metrics
                    )
                }
            })

            RuleEngineService.activate(object : ConfigProvider {

                override fun getContext(): Context {
                    return application
                }

                // Re-reads the switch on each query, unlike the one-time check above.
                override fun enableActivate(): Boolean {
                    return DecisionEngineSwitchSettings.isEnable()
                }

                override fun enableLog(): Boolean {
                    return DecisionEngineSwitchSettings.loggable()
                }

                override fun enableValidateAbility(): Boolean {
                    return DecisionEngineSwitchSettings.validateAble()
                }

                override fun enableNameListAbility(): Boolean {
                    return DecisionEngineSwitchSettings.nameListAble()
                }

                override fun tc(): Int {
                    return DecisionEngineSwitchSettings.tc()
                }

                override fun capacity(): Long {
                    return DecisionEngineSwitchSettings.capacity()
                }

                override fun bizEnable(triggerBiz: String): Boolean {
                    return DecisionEngineSwitchSettings.bizAble(triggerBiz)
                }

                override fun triggerIdEnable(triggerId: String): Boolean {
                    return DecisionEngineSwitchSettings.idAble(triggerId)
                }

                override fun getStrategyConfig(): String? {
                    // Any exception from the settings getter becomes null instead of propagating
                    // into the engine.
                    return kotlin.runCatching { DecisionEngineSwitchSettings.getStrategyConfig() }
                        .getOrNull()
                }

                override fun getConstPoolConfig(): ConstPoolConfig? {
                    // Built from InnerConstPoolConfig's base and extra configs rather than from
                    // settings. Any failure during construction yields null.
                    return kotlin.runCatching {
                        ConstPoolConfig(InnerConstPoolConfig.baseConfigs, InnerConstPoolConfig.extraConfigs)
                    }.getOrNull()
                }

                override fun getStrategyAllowList(): List<String> {
                    return DecisionEngineSwitchSettings.getStrategyAllowList()
                }

                override fun getStrategyBlockList(): List<String> {
                    return DecisionEngineSwitchSettings.getStrategyBlockList()
                }
            })
        } catch (e: Throwable) {
        }
    }

    @Synchronized
    @Throws(JSONException::class)
    private fun initCepEngine() {
        if (hasConfigCepEngine) {
            return
        }
        val ability = JSONObject()
        val deviceConfig = DeviceConfig()

        // add cep engine host info
        val aid: String = deviceConfig.getAid()
        // A missing device ID is sent as "0". A null channel or version becomes an empty string
        // when the host config is built below.
        val serverDeviceId: String = deviceConfig.getServerDeviceID() ?: "0"
        val channel: String? = deviceConfig.getChannel()
        val appVersion: String? = deviceConfig.getAppUpdateVersion()

        // add cep engine config info
        val configJson = JSONObject()

        // These values are fixed constants, not read from DecisionEngineSwitchSettings.
        configJson.put("enable_fallback", true)
        configJson.put("monitor_sampling_rate", 0f)
        configJson.put("statistic_sampling_rate", 0f)

        val hostConfig =
            CepHostConfig(aid, serverDeviceId, channel.orEmpty(), appVersion.orEmpty(), configJson)
        // The context comes from PumbaaManager.config, not from the application argument passed to
        // init.
        CepEngineManager.configEngine(deviceConfig.getApplicationContext(), hostConfig)
        hasConfigCepEngine = true
    }

    private fun initTTMCore(application: Application) {
        if (!isInitTriggered.compareAndSet(false, true)) {
            PumbaaManager.config.log.d("Pumbaa_LOG-", "init has been triggered.")
            return
        }
        // Every option is a constant except machineWorkDir, which is the app's private files
        // directory.
        TTMCore.getInstance().initTTM(TTMCore.Config().apply {
            globalEnable = true
            reportEnable = true
            crashDumpEnable = true
            multiInstCacheEnable = true
            multiInstCacheMaxSize = 30
            multiInstCacheDefaultSize = 20
            timeStaticConfig = 0
            coreBuriedSamplingRate = 0
            generalBuriedSamplingRate = 0
            openJniCallOptimize = true
            // TTM metric events are written only to the debug log. Unlike rule-engine reports,
            // they are not forwarded to IEventMonitor.
            metricReporter = { eventName:String, jsonString:String->
                PumbaaManager.config.log.d("Pumbaa_LOG-", "eventName:$eventName---jsonString:$jsonString")
            }
            machineWorkDir = application.filesDir.absolutePath
        })
    }

}
