/*
 * Singleton front end for a native rule engine: it loads the native library, activates the engine
 * with a ConfigProvider's strategy config, then forwards validation, name list queries, version
 * queries and config updates to native methods. activate must run first, since it loads the
 * library and sets the loaded flag, and most entry points return null, false, -1 or nothing while
 * that flag is false. Shared state lives in the object's fields: the stored provider, the two
 * ability switches, extra const pool configs and the reporter, which only receives data when
 * logging is enabled.
 */
package com.bytedance.pns.engine

import com.bytedance.pns.engine.internal.Logging
import com.bytedance.pns.engine.internal.OfflineHelper
import com.bytedance.pumbaa.core.event.BaseEvent
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

object RuleEngineService {
    /**
     * Both ability switches are written only by activate and default to false, so validate and
     * isInNameList return null until activation gets that far.
     */
    private var enableNameList: Boolean = false
    private var enableValidate: Boolean = false
    /**
     * This is the provider kept by activate; validate reads its switches on each call, and
     * getConfigProvider wraps it.
     */
    private var config: ConfigProvider? = null
    @Volatile
    private var loaded = AtomicBoolean(false)
    /**
     * Holds the last list passed to loadConstPoolExtra; each call replaces it rather than
     * appending.
     */
    private var extraConfigs: List<String>? = null
    private var reporter: Reporter? = null

    private fun loadSo(enable: Boolean) {
        // runCatching also catches the Error that loadLibrary throws, so a missing library is only
        // logged and loaded stays false.
        val result = runCatching {
            val l = if (enable) System.nanoTime() else 0L
            System.loadLibrary("pns_ttmachine_adapter")
            if (enable) {
                Logging.d("load so cost ${(System.nanoTime() - l) / 1000} μs")
            }
        }
        result.exceptionOrNull()?.let { Logging.e("loadSo fail,", it) }
        if (result.isSuccess) {
            loaded.set(true)
        }
    }

    @JvmStatic fun updateConfig(configProvider: ConfigProvider?) {
        // This does nothing until the library is loaded; the provider's strategy string, even
        // null, goes to native code as is, and mock mode is not consulted here.
        if (!loaded.get()) {
            return
        }
        this.nativeUpdateConfig(configProvider?.getStrategyConfig())
    }

    @JvmStatic
    fun activate(configProvider: ConfigProvider?): InitStatistics? {
        if (configProvider == null) {
            return null
        }
        // Logging is switched on or off before the activation switch is checked, so the setting
        // applies even when activation is disabled.
        val enableLog = configProvider.enableLog()
        val l = if (enableLog) System.nanoTime() else 0L
        Logging.setEnable(enableLog)

        if (!configProvider.enableActivate()) {
            Logging.d("activate disable")
            return null
        }

        loadSo(enableLog)
        if (!loaded.get()) {
            Logging.d("so has not load success")
            return null
        }

        // A repeated call returns null here and keeps the provider stored by the first call.
        if (isActivated()) {
            Logging.d("service has been activated")
            return null
        }
        // The provider and switches are stored before the strategy is checked, so a call that ends
        // on an empty strategy still leaves them set.
        this.config = configProvider
        configProvider.getContext()?.let {
            OfflineHelper.init(it)
        }
        this.enableValidate = configProvider.enableValidateAbility()
        this.enableNameList = configProvider.enableNameListAbility()

        val strategyConfig = if (OfflineHelper.isEnableMock()) {
            OfflineHelper.takeLocalStrategy()
        } else {
            configProvider.getStrategyConfig()
        }
        if (strategyConfig.isNullOrEmpty()) {
            Logging.d("strategy config is null")
            return null
        }

        // Only the base configs reach native code here; extras arrive through loadConstPoolExtra.
        val constPoolConfig = configProvider.getConstPoolConfig()
        val initStatistics = nativeActivate(
            configProvider,
            strategyConfig,
            constPoolConfig?.baseConfigs,
            configProvider.getStrategyAllowList(),
            configProvider.getStrategyBlockList(),
            enableLog,
            configProvider.capacity(),
            configProvider.tc()
        )
        // Statistics are reported and timing is logged only with logging on; otherwise l stays 0
        // and is not used.
        if (enableLog) {
            report("pns_decision_init_stats", initStatistics?.metrics, initStatistics?.category)
            Logging.d("strategy_version ${initStatistics?.version}")
            Logging.d("activate cost time ${(System.nanoTime() - l) / 1000} μs")
        }
        return initStatistics
    }

    @JvmStatic fun loadConstPoolExtra(configs: List<String>?) {
        if (!loaded.get()) {
            return
        }
        this.extraConfigs = configs
        nativeLoadConstPoolExtra(configs)
    }

    @JvmStatic fun getConfigProvider(): RealConfigProvider? {
        val current = config ?: return null
        return object : RealConfigProvider(current) {
            override fun getStrategyConfig(): String? {
                return if (OfflineHelper.isEnableMock()) {
                    OfflineHelper.takeLocalStrategy()
                } else {
                    current.getStrategyConfig()
                }
            }

            // Extra configs of the provider plus those loaded through loadConstPoolExtra.
            override fun getConstPoolConfig(): ConstPoolConfig? {
                // For provider extras [a] and loaded extras [b, a], the list is [a, b, a]:
                // duplicates are kept, and the provider is queried twice.
                val newExtraConfigs = arrayListOf<String>().apply {
                    current.getConstPoolConfig()?.extraConfig?.let { addAll(it) }
                    extraConfigs?.let { addAll(it) }
                }
                return ConstPoolConfig(current.getConstPoolConfig()?.baseConfigs, newExtraConfigs)
            }
        }
    }

    @JvmStatic
    fun isActivated(): Boolean {
        if (!loaded.get()) {
            Logging.d("so has not load success")
            return false
        }
        return nativeIsActivated()
    }

    @JvmStatic
    fun getStrategyVersion(): Int {
        // -1 signals that the library is not loaded.
        if (!loaded.get()) {
            return -1
        }
        return nativeGetStrategyVersion()
    }

    @JvmStatic fun getConstPoolVersion(): Long {
        if (!loaded.get()) {
            return -1
        }
        return nativeGetConstPoolVersion()
    }

    @JvmStatic fun destroy() {
        if (!loaded.get()) {
            Logging.d("so has not load success")
            return
        }
        // Only native state is torn down; loaded, config and the switches keep their values.
        nativeDestroy()
    }

    @JvmStatic fun validate(event: BaseEvent?, callback: AsyncCallback?): ExecuteResult? {
        // The checks run in order: validate switch, library, provider and non-empty trigger id and
        // biz, then the biz and trigger id downgrade switches; any failure returns null.
        if (!enableValidate) {
            return null
        }
        if (!loaded.get()) {
            return null
        }
        if (config == null || event == null || event.triggerId().isEmpty() || event.triggerBiz().isEmpty()) {
            Logging.d("params check fail")
            return null
        }

        val enableLog = config!!.enableLog()
        val l = if (enableLog) System.nanoTime() else 0L

        if (!config!!.bizEnable(event.triggerBiz())) {
            Logging.d("biz ${event.triggerBiz()} has been downgrade")
            return null
        }

        if (!config!!.triggerIdEnable(event.triggerId())) {
            Logging.d("trigger id ${event.triggerId()} has been downgrade")
            return null
        }

        // Native code pulls parameters by key from the event's context info, and a missing entry
        // yields null.
        val provider = ParamProvider { key -> event.contextInfo().query(key)?.get() }
        // This wraps the caller's callback, which may be null, so results delivered through it are
        // also logged when logging is on.
        val asyncCallback = AsyncCallback { result ->
            callback?.onCall(result)
            if (enableLog) {
                logcatExecuteResult(result, event)
            }
        }

        val result = nativeValidate(event.triggerId(), event.triggerBiz(), provider, asyncCallback)
        if (enableLog) {
            logcatExecuteResult(result, event)
            Logging.d("triggerId ${event.triggerId()} triggerBiz ${event.triggerBiz()} validate cost time:${(System.nanoTime() - l) / 1000} μs")
            report("pns_decision_execute_result", result?.statistics?.metrics, result?.statistics?.category)
        }
        return result
    }

    private fun logcatExecuteResult(
        result: ExecuteResult?,
        event: BaseEvent
    ) {
        // Only strategies that hit at least one action are logged.
        result?.results?.forEach {
            if (!it.actions.isNullOrEmpty()) {
                Logging.d("triggerId ${event.triggerId()} triggerBiz ${event.triggerBiz()} strategy ${it.strategyName} result hit's actions ${it.actionNames}")
            }
        }
    }

    private fun report(serviceName: String?, metrics: JSONObject?, category: JSONObject?) {
        // Nothing is reported without a service name, without any JSON, or before registerReporter
        // has been called.
        if (serviceName == null || (metrics == null && category == null)) {
            return
        }
        reporter?.report(serviceName, metrics, category)
    }

    /**
     * Null means no answer was computed, because the ability is off, the library is not loaded or
     * an argument is empty; false is a negative answer from native code.
     */
    @JvmStatic fun isInNameList(value: String?, nameListKey: String?, ensure: Boolean): Boolean? {
        if (!enableNameList) {
            return null
        }
        if (!loaded.get()) {
            return null
        }
        if (value.isNullOrEmpty() || nameListKey.isNullOrEmpty()) {
            return null
        }
        return nativeIsInNameList(value, nameListKey, ensure)
    }

    @JvmStatic fun isInNameList(value: String?, nameListKey: String?): Boolean? {
        // This forwards with ensure set to false and times the query only when the stored provider
        // enables logging.
        val l = if (config?.enableLog() == true) System.nanoTime() else 0L
        val result = isInNameList(value, nameListKey, false)
        if (config?.enableLog() == true) {
            Logging.d("name list $nameListKey query cost time ${(System.nanoTime() - l) / 1000} μs")
        }
        return result
    }

    @JvmStatic fun registerReporter(reporter: Reporter?) {
        // This works before activation, and passing null stops reporting.
        this.reporter = reporter
    }

    /**
     * These are implemented in pns_ttmachine_adapter; calling them before it loads throws
     * UnsatisfiedLinkError, which the loaded checks above avoid.
     */
    private external fun nativeUpdateConfig(config: String?)
    private external fun nativeDestroy()
    private external fun nativeIsActivated(): Boolean
    private external fun nativeGetStrategyVersion(): Int
    private external fun nativeGetConstPoolVersion(): Long
    private external fun nativeLoadConstPoolExtra(configs: List<String>?)
    private external fun nativeActivate(
        config: ConfigProvider,
        strategyConfig: String,
        baseConfigs: List<String>?,
        allowList: List<String>?,
        ignoreList: List<String>?,
        enable: Boolean,
        capacity: Long,
        tc: Int
    ): InitStatistics?

    private external fun nativeValidate(
        id: String,
        biz: String,
        provider: ParamProvider?,
        callback: AsyncCallback?
    ): ExecuteResult?

    private external fun nativeIsInNameList(
        value: String?,
        nameListKey: String?,
        ensure: Boolean,
    ): Boolean?
}
