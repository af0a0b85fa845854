package com.bytedance.helios.network

import android.util.Log
import com.bytedance.helios.api.config.InventoryConfig
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.config.ShutdownConfig
import com.bytedance.helios.network.api.event.INetworkEvent
import com.bytedance.helios.network.api.service.INetworkClientService
import com.bytedance.helios.network.api.service.IOkHttpService
import com.bytedance.helios.network.okhttp.OkHttpService
import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.helios.network.pipeline.ValidDomainManager
import com.bytedance.helios.network.pipeline.recognize.DomainRecognizeConfig
import com.bytedance.helios.network.pipeline.recognize.NetworkDomainRecognize
import com.bytedance.helios.network.sandbox.ShareListener
import com.bytedance.helios.network.stack.InnerStackEventHandler
import com.bytedance.helios.network.stack.LegacyStackEventHandler
import com.bytedance.helios.network.ttnet.MatchExpr
import com.bytedance.helios.network.ttnet.PnSInterceptorChecker
import com.bytedance.helios.network.ttnet.TTNetService
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.settings.SettingsGetter
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorEventMonitorImpl
import com.bytedance.pumbaa.network.adapter.api.NetworkEnvForPumbaa
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

/**
 * What the network monitor runs with: the host's app info, proxy, monitors and rule engine, the
 * settings in force, and the service of each HTTP client. Filled by the network service when
 * Pumbaa starts it.
 */
object NetworkComponent {
    private const val TAG = "Helios:Network"
    private const val KEY_DOMAIN_RECOGNIZE = "pns_domain_recognize_config"
    private const val KEY_INTERCEPTOR_SCOPES = "pns_interceptor_check_scopes"

    @Volatile
    var appInfo: AppInfo? = null

    @Volatile
    var commonProxy: CommonProxy? = null

    @Volatile
    var settingsGetter: (() -> SettingsModel?)? = null

    @JvmStatic
    val settings: SettingsModel?
        get() = settingsGetter?.invoke()

    @Volatile
    var eventMonitor: IEventMonitor? = null

    @Volatile
    var exceptionMonitor: IExceptionMonitor? = null

    @Volatile
    var ruleEngine: IRuleEngineService? = null

    @Volatile
    var okHttpService: IOkHttpService? = null

    @Volatile
    var ttNetService: INetworkClientService? = null

    @Volatile
    var urlConnectionService: INetworkClientService? = null

    @Volatile
    var frescoService: INetworkClientService? = null

    /**
     * An inventory config set by a test run; it replaces the one in the settings.
     */
    @Volatile
    var testInventoryConfig: InventoryConfig? = null

    /**
     * The event being handled on this thread while the pipelines run.
     */
    val currentEvent = ThreadLocal<INetworkEvent?>()

    val isKidsMode: Boolean
        get() = commonProxy?.sceneStatusGetter?.get("is_kids_mode")?.invoke() == true

    val isRegressionTest: Boolean
        get() = commonProxy?.sceneStatusGetter?.get("is_regression_test")?.invoke() == true

    /**
     * True when Helios and its network monitoring are both switched on.
     */
    @JvmStatic
    fun isNetworkEnabled(): Boolean {
        val settings = settings ?: return false
        return settings.enabled && settings.networkConfig.enabled
    }

    /**
     * True in a debug (offline) build, where control decisions are also shown on screen.
     */
    @JvmStatic
    fun isOffLineEnv(): Boolean = appInfo?.isDebug == true

    /**
     * The service of the client that the API id belongs to (4000xx UrlConnection, 4001xx OkHttp,
     * 4002xx TTNet), or null.
     */
    @JvmStatic
    fun selectService(id: Int): INetworkClientService? = when (id / 100) {
        4000 -> urlConnectionService
        4001 -> okHttpService
        4002 -> ttNetService
        else -> null
    }

    /**
     * Starts network monitoring and control: takes the host's services, puts the TTNet service in
     * place, hooks TTNet's native request callback, registers the Pumbaa traffic handler, the
     * app-to-app listener and the stack handlers, and loads the allow list, the domain lists and
     * the interceptor scopes.
     */
    @JvmStatic
    fun init(appInfo: AppInfo, proxy: CommonProxy, settings: (() -> SettingsModel?)?) {
        this.appInfo = appInfo
        commonProxy = proxy
        if (settings != null) {
            settingsGetter = settings
        }
        eventMonitor = proxy.eventMonitor
        exceptionMonitor = proxy.exceptionMonitor
        ruleEngine = proxy.ruleEngine
        ttNetService = TTNetService
        okHttpService = OkHttpService
        NetworkEnvForPumbaa.proxy = proxy
        HeliosEnvImpl.get().apply {
            init(appInfo.application, proxy, settings)
            if (eventMonitor == null) {
                eventMonitor = proxy.eventMonitor?.let { MonitorEventMonitorImpl(it) }
            }
        }

        GlobalNetworkControl.init()
        PumbaaNetworkHandler.init()
        ShareListener.init()
        EventHandlerManager.switchEventHandler(InnerStackEventHandler, true)
        EventHandlerManager.switchEventHandler(LegacyStackEventHandler, true)
        updateSettings()
        Log.d(TAG, "network component initialized, enabled=${isNetworkEnabled()}")
    }

    /**
     * Loads what depends on settings again: the allow list, the domain lists and the interceptor
     * scopes.
     */
    @JvmStatic
    fun updateSettings() {
        val proxy = commonProxy ?: return
        ValidDomainManager.initAllowList(proxy, settings?.networkConfig?.shutdownConfig ?: ShutdownConfig())
        NetworkDomainRecognize.init(SettingsGetter.getValue(KEY_DOMAIN_RECOGNIZE, DomainRecognizeConfig::class.java, null as DomainRecognizeConfig?))
        SettingsGetter.getValue(KEY_INTERCEPTOR_SCOPES, JsonObject::class.java, null as JsonObject?)?.let {
            val type = object : TypeToken<Map<String, MutableList<MatchExpr>>>() {}.type
            runCatching { Gson().fromJson<Map<String, List<MatchExpr>>>(it, type) }.getOrNull()?.let { scopes ->
                PnSInterceptorChecker.init(scopes)
            }
        }
    }
}
