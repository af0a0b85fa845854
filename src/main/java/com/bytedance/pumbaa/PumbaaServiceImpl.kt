/*
 * Sets up Pumbaa in one pass. It stores the app info, settings and callbacks, and builds a proxy
 * whose missing common helpers come from ServiceManager. It then starts each registered
 * ICommonService with that merged commonProxy plus its own settings or callbacks. Most steps log
 * their cost under the Pumbaa-Cost tag, and updateSettings later forwards a refresh to the same
 * services.
 */
package com.bytedance.pumbaa

import android.os.SystemClock
import android.util.Log
import com.bytedance.pumbaa.api.IPumbaaService
import com.bytedance.pumbaa.api.PumbaaCallback
import com.bytedance.pumbaa.api.PumbaaProxy
import com.bytedance.pumbaa.api.PumbaaSettings
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.IInitCallback
import com.bytedance.pumbaa.base.MixinModel
import com.bytedance.pumbaa.bpea.adapter.api.IBPEAPumbaaService
import com.bytedance.pumbaa.common.business.SignalCenter
import com.bytedance.pumbaa.common.interfaces.IAppLog
import com.bytedance.pumbaa.common.interfaces.IEventMonitor
import com.bytedance.pumbaa.common.interfaces.IExceptionMonitor
import com.bytedance.pumbaa.common.interfaces.ILogger
import com.bytedance.pumbaa.common.interfaces.IStore
import com.bytedance.pumbaa.inventory.IApiCallingService
import com.bytedance.pumbaa.monitor.adapter.api.IMonitorService
import com.bytedance.pumbaa.network.adapter.api.INetworkService
import com.bytedance.pumbaa.pdp.adapter.api.IPDPPumbaaService
import com.bytedance.pumbaa.pdp.api.IPolicyDecision
import com.bytedance.pumbaa.ruler.adapter.api.IRuleEngineService
import com.ss.android.ugc.aweme.framework.services.ServiceManager
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import com.ss.android.ugc.aweme.legoImp.task.pumbaa.pl.PLService
import java.io.IOException

@ServiceImpl(service = [IPumbaaService::class])
class PumbaaServiceImpl : IPumbaaService {

    val TAG = "PumbaaServiceImpl"

    /**
     * These fields stay null until init runs and each init call overwrites them; proxy holds the
     * merged copy, not the argument.
     */
    var appInfo: AppInfo? = null
    var settings: PumbaaSettings? = null
    var callback: PumbaaCallback? = null
    var proxy: PumbaaProxy? = null

    @Throws(IOException::class)
    override fun init(
        appInfo: AppInfo,
        proxy: PumbaaProxy,
        settings: PumbaaSettings?,
        callback: PumbaaCallback?
    ) {
        // Start time for the total logged at the end; each per-service block shadows ts with its
        // own start.
        val ts = SystemClock.elapsedRealtimeNanos()
        Log.d("Pumbaa", "init\n$appInfo")
        this.appInfo = appInfo
        this.settings = settings
        this.callback = callback

        // Each helper the caller left null is filled from ServiceManager, while policyDecision is
        // always looked up there whatever the caller passed; copy leaves the caller's objects
        // unchanged.
        val commonProxy = proxy.commonProxy
        this.proxy = proxy.copy(
            commonProxy = commonProxy.copy(
                logger = commonProxy.logger ?: ServiceManager.get().getService(ILogger::class.java),
                appLog = commonProxy.appLog ?: ServiceManager.get().getService(IAppLog::class.java),
                eventMonitor = commonProxy.eventMonitor ?: ServiceManager.get().getService(IEventMonitor::class.java),
                store = commonProxy.store ?: ServiceManager.get().getService(IStore::class.java),
                exceptionMonitor = commonProxy.exceptionMonitor ?: ServiceManager.get().getService(IExceptionMonitor::class.java),
                ruleEngine = commonProxy.ruleEngine ?: ServiceManager.get().getService(IRuleEngineService::class.java),
                policyDecision = ServiceManager.get().getService(IPolicyDecision::class.java),
            )
        )

        run {
            // Integer division truncates: 2,345,678 ns gives 2345 microseconds, logged as 2
            // milliseconds.
            val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
            Log.d("Pumbaa-Cost", "pumbaa commonProxy (${micros / 1000} millisecond, ${micros} microsecond)")
        }
        // PLService and SignalCenter are set up before any sub-service, and SignalCenter gets the
        // merged commonProxy.
        PLService.init()
        SignalCenter.init(appInfo, this.proxy?.commonProxy)
        // Each service takes the first branch whose interface it implements, so one implementing
        // several is initialized once; services matching none are skipped, in the order
        // getServices returns them.
        ServiceManager.get().getServices(ICommonService::class.java).forEach {
            if (it is IMonitorService) {
                val ts = SystemClock.elapsedRealtimeNanos()
                it.init(
                    appInfo,
                    this.proxy?.commonProxy!!,
                    this.settings?.monitorSettingsGetter,
                    object : IInitCallback {
                        // Runs when the monitor reports it is ready, forwards that to
                        // monitorCallback if one was given, and logs time from this service's own
                        // start.
                        override fun onInitialized() {
                            this@PumbaaServiceImpl.callback?.monitorCallback?.onInitialized()

                            val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                            Log.d("Pumbaa-Cost", "monitor onInitialized (${micros / 1000} millisecond, ${micros} microsecond)")
                        }
                    }
                )

                val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                Log.d("Pumbaa-Cost", "monitor init (${micros / 1000} millisecond, ${micros} microsecond)")
            } else if (it is INetworkService) {
                val ts = SystemClock.elapsedRealtimeNanos()
                // The network service also receives monitorSettingsGetter, the same getter the
                // monitor gets.
                it.init(
                    appInfo,
                    this.proxy?.commonProxy!!,
                    this.settings?.monitorSettingsGetter,
                    this.callback?.networkCallback
                )
                val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                Log.d("Pumbaa-Cost", "network init (${micros / 1000} millisecond, ${micros} microsecond)")
            } else if (it is IRuleEngineService) {
                val ts = SystemClock.elapsedRealtimeNanos()
                // MixinModel pairs the shared commonProxy with the rule-engine proxy; either may
                // be null here.
                it.init(appInfo, MixinModel(this.proxy?.commonProxy, this.proxy?.ruleEngineProxy), this.settings?.ruleEngineSettingsGetter)
                val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                Log.d("Pumbaa-Cost", "ruleEngine init (${micros / 1000} millisecond, ${micros} microsecond)")
            } else if (it is IBPEAPumbaaService) {
                val ts = SystemClock.elapsedRealtimeNanos()
                // BPEA receives two pairs: common plus BPEA proxies, and general Pumbaa plus BPEA
                // settings getters.
                it.init(appInfo, MixinModel(this.proxy?.commonProxy, this.proxy?.bpeaProxy), MixinModel(this.settings?.pumbaaSettingsGetter, this.settings?.bpeaSettingsGetter))
                val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                Log.d("Pumbaa-Cost", "bpea init (${micros / 1000} millisecond, ${micros} microsecond)")
            } else if (it is IPDPPumbaaService) {
                val ts = SystemClock.elapsedRealtimeNanos()
                // The trailing lambda always returns null, so PDP gets no value from it.
                it.init(appInfo, this.proxy?.commonProxy!!) { null }
                val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
                Log.d("Pumbaa-Cost", "pdp init (${micros / 1000} millisecond, ${micros} microsecond)")
            } else if (it is IApiCallingService) {
                // Without apiCallingConfigGetter this service is not initialized; the getter is
                // invoked once, so config is read at init time, and no cost is logged.
                this.settings?.apiCallingConfigGetter?.let { getter ->
                    it.init(appInfo, this.proxy?.commonProxy!!, getter.invoke())
                }
            }
        }

        run {
            // Covers the proxy merge, both pre-inits and every sub-service init.
            val micros = (SystemClock.elapsedRealtimeNanos() - ts) / 1000
            Log.d("Pumbaa-Cost", "pumbaa init (${micros / 1000} millisecond, ${micros} microsecond)")
        }
    }

    override fun updateSettings() {
        Log.d("Pumbaa", "updateSettings")

        ServiceManager.get().getServices(ICommonService::class.java).forEach {
            // Skipping instances of this class keeps the call from reaching this method again
            // through the service list.
            if (it !is PumbaaServiceImpl) {
                it.updateSettings()
            }
        }
    }

}
