/*
 * Runs a two-step start-up of the Pumbaa services from one PumbaaConfig. First, preInitBeforeTTNet
 * stores the config and starts the network monitor. Then initPumbaa, which throws if that step has
 * not run, sets up the cross-thread stack monitor, the system API monitor, the host signals, the
 * engine and the main IPumbaaService. Each step runs its body at most once, guarded by an
 * AtomicBoolean, and reports its elapsed time to TimeMonitor. Each service's finish callback
 * notifies one of the two observer sets.
 */
package com.bytedance.privacy.pumbaa.adapter

import android.app.Application
import android.util.Log

import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.TimeMonitor
import com.bytedance.privacy.pumbaa.adapter.api.IPumbaaManager
import com.bytedance.privacy.pumbaa.adapter.api.PumbaaConfig
import com.bytedance.privacy.pumbaa.adapter.api.settings.PumbaaSettings as AdapterPumbaaSettings
import com.bytedance.privacy.pumbaa.adapter.engine.PumbaaEngine
import com.bytedance.privacy.pumbaa.adapter.thread.CrossThreadStackMonitor
import com.bytedance.privacy.region.RegionManager
import com.bytedance.pumbaa.api.IPumbaaService
import com.bytedance.pumbaa.api.PumbaaCallback
import com.bytedance.pumbaa.api.PumbaaProxy
import com.bytedance.pumbaa.api.PumbaaSettings
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.IInitCallback
import com.bytedance.pumbaa.bpea.adapter.api.BPEAProxy
import com.bytedance.pumbaa.common.impl.event.monitor.EventMonitorImpl
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.core.event.ContextType
import com.bytedance.pumbaa.core.event.signal.DirectValue
import com.bytedance.pumbaa.core.event.signal.GlobalSignalCenter
import com.bytedance.pumbaa.core.event.signal.LazyValue
import com.bytedance.pumbaa.inventory.IApiCallingService
import com.bytedance.pumbaa.network.adapter.api.INetworkService
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineProxy
import com.bytedance.pumbaa.ruler.adapter.api.RuleEngineConfig
import com.bytedance.pumbaa.ruler.adapter.api.RuleEngineSettings
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import org.json.JSONObject

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

object PumbaaManager: IPumbaaManager {

    private const val TAG = "Pumbaa_LOG-"

    /**
     * Parsed once in initPumbaa into the SettingsModel that the main service's settings getter
     * returns.
     */
    private const val defaultHeliosSettings = """{"enabled": True, "network_config": {"enabled": True}, "engine_type": "decision_engine"}"""

    /**
     * Parsed once in initPumbaa into a RuleEngineConfig, which is paired with an empty JsonObject
     * each time the rule engine settings getter runs.
     */
    private const val defaultRuleEngineConfig = """{
  "enable_app_log": True,
  "enable_rule_engine": True,
  "expression_cache_size": 100,
  "enable_api_strategy": True
}"""

    /**
     * Set by initPumbaa's compareAndSet before the init body runs, so it stays true even if that
     * body fails, and later calls do not retry.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * Set inside the synchronized preInitBeforeTTNet right after config is assigned, so a true
     * value means config can be read.
     */
    private val preInitialized = AtomicBoolean(false)

    private val gson: Gson = Gson()

    /**
     * Assigned only in preInitBeforeTTNet; reading it earlier throws
     * UninitializedPropertyAccessException, which is why some paths log through android Log
     * instead of config.log.
     */
    internal lateinit var config: PumbaaConfig

    /**
     * Notified from the main service's init callback. As a set, it keeps one entry for an observer
     * added twice, and copy-on-write iteration tolerates adds or removes during notification.
     * Observers added after the callback has fired are not called by this code.
     */
    internal val sdkInitObservers = CopyOnWriteArraySet<ISdkInitObserver>()

    /**
     * Notified from the network service's init callback, with the same set semantics as
     * sdkInitObservers.
     */
    internal val networkInitObservers = CopyOnWriteArraySet<ISdkInitObserver>()

    private val pumbaaEngine = PumbaaEngine()

    // 适配跨线程调度插桩的相关能力
    internal val crossThreadStackMonitor = CrossThreadStackMonitor()

    override fun isInitEnable(): Boolean = true

    /**
     * Synchronized so that concurrent first calls cannot both assign config and start the network
     * monitor; later calls only log. The elapsed time is reported whether or not the body ran.
     */
    @Synchronized
    override fun preInitBeforeTTNet(config: PumbaaConfig) {
        val scene = TimeMonitor.CostTimeType.PUMBAA_ADAPTER_PRE_INIT_TIME
        val startTime = System.nanoTime()
        if (!preInitialized.get()) {
            config.log.d(TAG, "pre init pumbaa")
            this.config = config
            preInitialized.set(true)

            // Runs after config is assigned because initNetworkMonitor, getAppInfo and
            // getCommonProxy all read it.
            initNetworkMonitor()
        } else {
            config.log.d(TAG, "preInit pumbaa main module has been initialized")
        }
        // Nanoseconds divided by 1e6 give milliseconds as a Double, e.g. 2,500,000 ns becomes 2.5.
        val duration = (System.nanoTime() - startTime) / 1e6
        TimeMonitor.onEvent(
            "ttp_sdk_time_cost",
            hashMapOf(
                "cost_time" to duration,
                "ttp_sdk_time_cost_scene" to scene,
                "device_score" to TimeMonitor.deviceScore
            ))
    }

    override fun initPumbaa() {
        val scene = TimeMonitor.CostTimeType.PUMBAA_ADAPTER_INIT_TIME
        val startTime = System.nanoTime()
        // The precondition reads the flag, not config, so config is never touched here before it
        // is assigned; an out-of-order call throws instead of continuing.
        if (!preInitialized.get()) {
            Log.d(TAG, "ensure that preInitBeforeTTNet is called first")
            throw Exception("initPumbaa should not be called in advance")
        }
        // Only the first caller wins. Any exception inside the block is caught and logged by
        // runCatching, so past the precondition this method does not throw.
        if (initialized.compareAndSet(false, true)) {
            config.log.d(TAG, "init pumbaa main module")
            runCatching {
                // The CommonProxy built below reads crossThreadStackMonitor.config.enable through
                // its is_cross_stack_enabled lambda.
                crossThreadStackMonitor.init(config)

                initSystemApiMonitor()

                // Signals are registered before the engine and the main service are initialised.
                registerPumbaaSignal()

                pumbaaEngine.init(config.application, config)

                val heliosSetting = gson.fromJson(
                    defaultHeliosSettings,
                    SettingsModel::class.java
                )
                val ruleEngineConfig = gson.fromJson(
                    defaultRuleEngineConfig,
                    RuleEngineConfig::class.java
                )

                // The settings getters hand back the objects parsed above; the rule engine getter
                // builds a new RuleEngineSettings on every call.
                ServiceManager.get().getService(IPumbaaService::class.java)
                    .init(
                        getAppInfo(config.application),
                        PumbaaProxy(
                            getCommonProxy(),
                            object : IRuleEngineProxy {
                                // Both cold-boot getters return a fixed -1, and the config file
                                // name is a fixed string.
                                override fun getColdBootEnd(): Long {
                                    return -1L
                                }

                                override fun getColdBootStart(): Long {
                                    return -1L
                                }

                                override fun getConfigFileName(): String {
                                    return "ruler_config.json"
                                }
                            },
                            object : BPEAProxy {
                                // Returns a new empty JSONObject on every call.
                                override fun getCertAuthInfo(): JSONObject {
                                    return JSONObject()
                                }
                            }
                        ),
                        PumbaaSettings(
                            { heliosSetting },
                            { RuleEngineSettings(ruleEngineConfig, JsonObject()) }
                        ),
                        PumbaaCallback(
                            object : IInitCallback {
                                override fun onInitialized() {
                                    config.log.d(TAG, "finish to init pumbaa")
                                    sdkInitObservers.forEach {
                                        it.onInitialized()
                                    }
                                }
                            }
                        ))

            }.onFailure {
                config.log.e(TAG, "init pumbaa main module failed: error:", it)
            }
        } else {
            config.log.d(TAG, "PumbaaManager initPumbaa has been initialized")
        }
        // Timing is reported also on repeat calls and when the init body failed.
        val duration = (System.nanoTime() - startTime) / 1e6
        TimeMonitor.onEvent(
            "ttp_sdk_time_cost",
            hashMapOf(
                "cost_time" to duration,
                "ttp_sdk_time_cost_scene" to scene,
                "device_score" to TimeMonitor.deviceScore
            ))
    }

    /**
     * Called only from preInitBeforeTTNet, inside its lock. A failed cast of the settings or an
     * error from the service is caught and logged, and then network observers are never notified.
     * The settings lambda is handed to the service, so it reads the current settings each time it
     * is invoked.
     */
    private fun initNetworkMonitor() {
        runCatching {
            // The settings are written to the log only when isOutBuild is false.
            if (!config.isOutBuild) {
                config.log.d(
                    TAG,
                    "init network monitor with config: ${(config.pumbaaSettingsModel.pumbaaSettingsGetter() as AdapterPumbaaSettings).networkMonitorConfig}"
                )
            }
            ServiceManager.get().getService(INetworkService::class.java).init(
                getAppInfo(config.application),
                getCommonProxy(),
                {
                    (config.pumbaaSettingsModel.pumbaaSettingsGetter() as AdapterPumbaaSettings).networkMonitorConfig.covert2SettingsModel()
                },
                object : IInitCallback {
                    override fun onInitialized() {
                        config.log.d(TAG, "finish to init network monitor")
                        networkInitObservers.forEach {
                            it.onInitialized()
                        }
                    }
                }
            )
        }.onFailure {
            config.log.e(TAG, "init network monitor failed: error:", it)
        }
    }

    /**
     * Unlike the network monitor, this config is read once and passed as a value, not as a getter.
     */
    private fun initSystemApiMonitor() {
        runCatching {
            if (!config.isOutBuild) {
                config.log.d(
                    TAG,
                    "init system api monitor with config: ${(config.pumbaaSettingsModel.pumbaaSettingsGetter() as AdapterPumbaaSettings).systemApiMonitorConfig}"
                )
            }

            val manager = ServiceManager.get().getService(IApiCallingService::class.java)
            manager.init(
                getAppInfo(config.application),
                getCommonProxy(),
                (config.pumbaaSettingsModel.pumbaaSettingsGetter() as AdapterPumbaaSettings).systemApiMonitorConfig
            )
        }.onFailure {
            config.log.e(TAG, "init system api monitor failed: error:", it)
        }
    }

    /**
     * The application argument is passed through and every other field comes from config;
     * isOutBuild fills the slot the local calls isBoe.
     */
    private fun getAppInfo(application: Application): AppInfo {
        val appId = config.appId
        val versionCode = config.appVersionCode
        val channel = config.channel
        val isBoe = config.isOutBuild
        val isFirstLaunch = config.isFirstLaunch
        val versionName = config.appVersion
        return AppInfo(
            application,
            appId,
            versionCode,
            versionName,
            channel,
            isBoe,
            isFirstLaunch,
            "",
            "",
            ""
        )
    }

    /**
     * Chooses android Log until initPumbaa has claimed initialization and config.log afterwards;
     * between the two init steps the android Log path is still taken.
     */
    override fun addInitObserver(observer: ISdkInitObserver) {
        if (!initialized.get()) {
            Log.d(TAG, "PumbaaManager addInitObserver = ${observer}")
        } else {
            config.log.d(TAG, "PumbaaManager addInitObserver = ${observer}")
        }
        sdkInitObservers.add(observer)
    }

    /**
     * Removing an observer that is not in the set has no effect.
     */
    override fun removeInitObserver(observer: ISdkInitObserver) {
        if (!initialized.get()) {
            Log.d(TAG, "PumbaaManager removeInitObserver = ${observer}")
        } else {
            config.log.d(TAG, "PumbaaManager removeInitObserver = ${observer}")
        }
        sdkInitObservers.remove(observer)
    }

    /**
     * Keyed on preInitialized because config is assigned in preInitBeforeTTNet, the same step that
     * starts the network monitor.
     */
    override fun addNetworkInitObserver(observer: ISdkInitObserver) {
        if (!preInitialized.get()) {
            Log.d(TAG, "PumbaaManager addNetworkInitObserver = ${observer}")
        } else {
            config.log.d(TAG, "PumbaaManager addNetworkInitObserver = ${observer}")
        }
        networkInitObservers.add(observer)
    }

    override fun removeNetworkInitObserver(observer: ISdkInitObserver) {
        if (!preInitialized.get()) {
            Log.d(TAG, "PumbaaManager removeNetworkInitObserver = ${observer}")
        } else {
            config.log.d(TAG, "PumbaaManager removeNetworkInitObserver = ${observer}")
        }
        networkInitObservers.remove(observer)
    }

    /**
     * True once initPumbaa has claimed initialization, even if its body then failed.
     */
    override fun isInitialized(): Boolean = initialized.get()


    /**
     * Built anew for each service that asks, each with its own EventMonitorImpl. Every value is a
     * lambda, so consent, device id, user id and region are read when the service calls them, not
     * when the proxy is built. The same region string fills two slots.
     */
    private fun getCommonProxy(): CommonProxy {
        val extraMap = mapOf(
            "is_not_consent" to { !config.isUserConsent() },
            "is_kids_mode" to { false },
            "is_cross_stack_enabled" to { crossThreadStackMonitor.config.enable }
        )
        val eventMonitor: IEventMonitor = EventMonitorImpl()
        return CommonProxy(
            { "" },
            { config.deviceId() },
            { config.userIdGetter.getUserId() },
            { RegionManager.currentRegion.getRegionStr() },
            { RegionManager.currentRegion.getRegionStr() },
            { RegionManager.currentRegion.getSourceStr() },
            extraMap = extraMap,
            eventMonitor = eventMonitor,
            exceptionMonitor = ServiceManager.get().getService(IExceptionMonitor::class.java)
        )
    }

    /**
     * release_build is fixed from config at registration. Each LazyValue carries a lambda that
     * reads login, consent or region when it runs, and the guest, kids and teen mode signals
     * always yield false.
     */
    private fun registerPumbaaSignal() {
        // 注册 HostAPP 的 Signal
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "release_build",
            DirectValue(ContextType.String, config.releaseBuild)
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "store_region",
            LazyValue(ContextType.String) { RegionManager.currentRegion.getRegionStr() }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "region_source",
            LazyValue(ContextType.String) { RegionManager.currentRegion.getSourceStr() }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "is_guest_mode",
            LazyValue(ContextType.Bool) { false }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "is_login",
            LazyValue(ContextType.Bool) { config.isUserLogin() }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "is_not_consent",
            LazyValue(ContextType.Bool) { !config.isUserConsent() }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "is_kids_mode",
            LazyValue(ContextType.Bool) { false }
        )
        GlobalSignalCenter.registerGlobalSignal(
            "HostApp", "is_teen_mode",
            LazyValue(ContextType.Bool) { false }
        )
    }
}
