/*
 * init wraps each host service found in the proxy, keeps the wrappers in the companion and
 * installs them in the HeliosEnvImpl singleton. Helios' event dispatch is routed back into
 * reportDelayed. Each event goes to the event handlers in turn, and to the consumers only when no
 * handler takes it. The enabled state is read from the settings getter on every call, not stored
 * at init.
 */
package com.bytedance.pumbaa.monitor.adapter

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.helios.api.HeliosEnv
import com.bytedance.helios.api.config.ApiControlConfig
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.api.consumer.Consumer
import com.bytedance.helios.api.consumer.Event
import com.bytedance.helios.api.consumer.EventHandler
import com.bytedance.helios.api.rule.ParameterChecker
import com.bytedance.helios.common.utils.WorkerThread
import com.bytedance.helios.consumer.NpthConsumer
import com.bytedance.helios.sdk.HeliosEnvImpl
import com.bytedance.helios.sdk.signal.manager.AudioSignalManager
import com.bytedance.helios.sdk.signal.manager.CameraSignalManager
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.IInitCallback
import com.bytedance.pumbaa.core.event.report.EventReporter
import com.bytedance.pumbaa.monitor.adapter.api.IMonitorService
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorEventMonitorImpl
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorExceptionMonitorImpl
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorLoggerImpl
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorRuleEngineImpl
import com.bytedance.pumbaa.monitor.adapter.impl.MonitorStoreImpl
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The API monitor module: turns the host's services into Helios' host interfaces, gives Pumbaa's
 * event reporter the host's event monitor, and delivers monitor events to the registered
 * handlers and consumers on Helios' worker thread.
 */
@ServiceImpl(service = [IMonitorService::class, ICommonService::class])
class MonitorServiceImpl : IMonitorService {

    /**
     * The wrappers are built before the Helios env is set up because the env fields and the crash
     * consumer read them. A service missing from the proxy leaves the companion's earlier value in
     * place.
     */
    override fun init(appInfo: AppInfo, proxy: CommonProxy, settings: (() -> SettingsModel?)?, callback: IInitCallback?) {
        MonitorServiceImpl.appInfo = appInfo
        settingsGetter = settings
        proxy.eventMonitor?.let {
            eventMonitor = MonitorEventMonitorImpl(it)
            // Pumbaa's event reporter gets the host's own monitor, not the Helios wrapper.
            EventReporter.setEventMonitor(it)
        }
        proxy.exceptionMonitor?.let { exceptionMonitor = MonitorExceptionMonitorImpl(it) }
        proxy.logger?.let { logger = MonitorLoggerImpl(it) }
        proxy.store?.let { store = MonitorStoreImpl(it) }
        HeliosEnvImpl.get().init(appInfo.application, proxy, settings)
        HeliosEnvImpl.get().eventMonitor = eventMonitor
        HeliosEnvImpl.get().exceptionMonitor = exceptionMonitor
        // Every event Helios dispatches comes back through reportDelayed, so the handlers and
        // consumers registered here see it.
        HeliosEnvImpl.get().eventDispatcher = { event, delay -> reportDelayed(event, delay) }
        val ruleEngine = proxy.ruleEngine
        val policyDecision = proxy.policyDecision
        // The adapter needs both the engine and the policy decision; if either is missing, Helios'
        // rule engine is not set here.
        if (ruleEngine != null && policyDecision != null) {
            HeliosEnvImpl.get().ruleEngine = MonitorRuleEngineImpl(ruleEngine, policyDecision)
        }
        addConsumer(NpthConsumer().apply { exceptionMonitor?.let { setExceptionMonitor(it) } })
        Log.d(TAG, "monitor init, enabled=${isHeliosEnabled()}")
        // The callback runs only after everything above is set.
        callback?.onInitialized()
    }

    override fun updateSettings() {
        Log.d(TAG, "monitor settings updated, enabled=${isHeliosEnabled()}")
    }

    /**
     * On Helios' worker after delayedMills, handlers are asked in order, and the first that
     * returns true ends delivery. For example, with H1 returning false and H2 returning true, H3
     * is never asked and no consumer runs.
     */
    override fun reportDelayed(event: Event, delayedMills: Long) {
        WorkerThread.getHandler().postDelayed({
            if (eventHandlers.none { it.handleEvent(event) }) {
                consumers.forEach { it.consume(event) }
            }
        }, delayedMills)
    }

    /**
     * addIfAbsent compares with equals, so adding an equal entry twice keeps one and it still sees
     * each event once.
     */
    override fun addConsumer(consumer: Consumer) {
        consumers.addIfAbsent(consumer)
    }

    override fun registerEventHandler(handler: EventHandler) {
        eventHandlers.addIfAbsent(handler)
    }

    override fun unregisterEventHandler(handler: EventHandler) {
        eventHandlers.remove(handler)
    }

    /**
     * Keyed by type: a new callback replaces the old one for that type, and disabling or passing
     * null removes it.
     */
    @Deprecated("please use registerEventHandler or unregisterEventHandler")
    override fun switchCallback(type: Int, callback: HeliosEnv.Callback?, enabled: Boolean) {
        if (enabled && callback != null) callbacks[type] = callback else callbacks.remove(type)
    }

    override fun switchCustomParameterChecker(parameterChecker: ParameterChecker, enabled: Boolean) {
        if (enabled) parameterCheckers.addIfAbsent(parameterChecker) else parameterCheckers.remove(parameterChecker)
    }

    /**
     * A null getter, null settings or a false flag all count as disabled; the getter is called
     * each time, so new settings show at once.
     */
    override fun isHeliosEnabled(): Boolean = settingsGetter?.invoke()?.enabled == true

    /**
     * Status is kept under "camera:" plus the case id, so a camera and a microphone case with the
     * same id stay apart; Helios' signal manager is told too.
     */
    override fun markCameraStatus(caseId: String, description: String, active: Boolean) {
        deviceStatus["camera:$caseId"] = active
        CameraSignalManager.markStatus(caseId, description, active)
        Log.d(TAG, "camera $caseId ($description) active=$active")
    }

    override fun markMicrophoneStatus(caseId: String, description: String, active: Boolean) {
        deviceStatus["microphone:$caseId"] = active
        AudioSignalManager.markStatus(caseId, description, active)
        Log.d(TAG, "microphone $caseId ($description) active=$active")
    }

    /**
     * No per-API control config is given here; every id yields null.
     */
    override fun getApiControlConfig(id: Int): ApiControlConfig? = null

    /**
     * Sent at once as a "region" event, through the same handler-then-consumer path as Helios'
     * events.
     */
    override fun recordRegionEvent(params: Map<String, Any?>) {
        reportDelayed(Event("region").apply { data.putAll(params) }, 0)
    }

    /**
     * The debug activity is found by name at run time, so a build without it throws
     * ClassNotFoundException; NEW_TASK lets a context that is not an activity start it.
     */
    @Throws(ClassNotFoundException::class)
    override fun openDebugToolActivity(context: Context) {
        val cls = Class.forName("com.bytedance.privacy.debug.ui.DebugToolActivity")
        context.startActivity(Intent(context, cls).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * The module's state is the process's: the registry hands out a separate instance for the
     * single lookup and for the module set, and both must see what init was given.
     */
    companion object {
        private const val TAG = "Pumbaa-Monitor"

        /**
         * Replaced on each init, null included.
         */
        private var settingsGetter: (() -> SettingsModel?)? = null
        private var appInfo: AppInfo? = null

        /**
         * Helios host wrappers of the proxy's services, set only by init.
         */
        var eventMonitor: com.bytedance.helios.api.host.IEventMonitor? = null
            private set
        var exceptionMonitor: com.bytedance.helios.api.host.IExceptionMonitor? = null
            private set
        var logger: com.bytedance.helios.api.host.ILogger? = null
            private set
        var store: com.bytedance.helios.api.host.IStore? = null
            private set

        /**
         * Copy-on-write, so reportDelayed can go through the lists on the worker while other
         * threads add or remove entries.
         */
        private val consumers = CopyOnWriteArrayList<Consumer>()
        private val eventHandlers = CopyOnWriteArrayList<EventHandler>()
        private val callbacks = ConcurrentHashMap<Int, HeliosEnv.Callback>()
        private val parameterCheckers = CopyOnWriteArrayList<ParameterChecker>()
        private val deviceStatus = ConcurrentHashMap<String, Boolean>()
    }
}
