/*
 * Singleton that owns the dispatch module's lifecycle and answers dispatch-state queries.
 * preInitInAttachBaseContext must store the Application first, because initDispatch, and isUSTTP
 * before initialization, dereference it with !!. initDispatch runs its setup once under a lock,
 * marks the module initialized, notifies init observers and reports how long the call took. Server
 * config updates later drive the state machine on a background coroutine. Before initialization,
 * the queries return fallbacks, which are ROW, false or the persisted state, instead of throwing.
 */
package com.bytedance.privacy.dispatch

import android.app.Application
import android.util.Log
import com.bytedance.helios.network.pipeline.EventHandlerManager
import com.bytedance.privacy.basics.ISdkInitObserver
import com.bytedance.privacy.basics.TimeMonitor
import com.bytedance.privacy.dispatch.api.IDispatchManager
import com.bytedance.privacy.dispatch.api.config.DispatchConfig
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.api.state.IDispatchStateObserver
import com.bytedance.privacy.dispatch.intercept.RequestInterceptDispatcher
import com.bytedance.privacy.dispatch.monitor.BootDomainInterceptor
import com.bytedance.privacy.dispatch.monitor.BootTrafficExpMonitor
import com.bytedance.privacy.dispatch.monitor.EscapeTrafficUpstreamIdentifier
import com.bytedance.privacy.dispatch.monitor.PumbaaNonTTPRequestMonitor
import com.bytedance.privacy.dispatch.state.DispatchStateCache
import com.bytedance.privacy.dispatch.state.DispatchStateMachine
import com.bytedance.privacy.dispatch.utils.DispatchSPUtils
import com.bytedance.privacy.region.RegionManager
import com.bytedance.ttnet.utils.RetrofitUtils
import java.util.Locale
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.DelicateCoroutinesApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object DispatchManager : IDispatchManager {
    private const val TAG = "Dispatch_LOG-"
    /**
     * Null until preInitInAttachBaseContext runs, and read with !!, so calling init first throws.
     */
    internal var application: Application? = null
    internal var config: DispatchConfig? = null
    fun getConfig() = config
    private var dispatchStateMachine: DispatchStateMachine? = null
    internal var requestInterceptDispatcher: RequestInterceptDispatcher? = null
    /**
     * Queries read this flag without taking the lock; it becomes true only after every setup step,
     * so a true value means the state machine and dispatcher already exist.
     */
    private val initialized = AtomicBoolean(false)
    /**
     * A copy-on-write set ignores duplicate observers and can be iterated while other threads add
     * or remove.
     */
    private val sdkInitObservers = CopyOnWriteArraySet<ISdkInitObserver>()
    internal var dispatchObservers = CopyOnWriteArraySet<IDispatchStateObserver>()
    @Suppress("SpellCheckingInspection")
    private var regionConfig = ""

    override fun preInitInAttachBaseContext(application: Application) {
        this.application = application
    }

    override fun initDispatch(config: DispatchConfig) {
        //dispatch模块初始化耗时统计
        val type = TimeMonitor.CostTimeType.DISPATCH_SDK_INIT_TIME
        // The start time is taken before the lock, so the reported cost includes any time spent
        // waiting for another initializing thread.
        val startTime = System.nanoTime()
        // A second call only logs; the config passed in that case is used for its logger and is
        // not stored.
        synchronized(this) {
            if (!isInitialized()) {
                this.config = config
                // Throws a NullPointerException if preInitInAttachBaseContext was not called
                // first.
                DispatchSPUtils.init(application!!)
                DispatchStateCache.init()
                dispatchStateMachine = DispatchStateMachine().apply { init() }
                requestInterceptDispatcher = RequestInterceptDispatcher().apply { ttNetNativeRequestIntercept() }
                //注册非TTP请求监控
                EventHandlerManager.switchEventHandler(PumbaaNonTTPRequestMonitor(), true)
                //注册boot域名的拦截器
                RetrofitUtils.addInterceptor(BootDomainInterceptor())
                //注册逃逸流量监控
                EventHandlerManager.switchEventHandler(EscapeTrafficUpstreamIdentifier, true)
                // The flag is set before observers are notified, so an observer that calls
                // isInitialized inside onInitialized sees true.
                initialized.set(true)
                // Notification happens only here, once; observers added after initialization are
                // not called by this class.
                notifySdkInitObservers()
                config.log.i(TAG, "DispatchManager initDispatch_into isInitialized() = ${isInitialized()}, DispatchConfig = $config")
            } else {
                config.log.d(TAG, "DispatchManager initDispatch_after isInitialized() = ${isInitialized()}")
            }
        }
        val endTime = System.nanoTime()
        // Converts nanoseconds to milliseconds; for example, 2,500,000 ns gives 2.5.
        val costTime = (endTime - startTime) / 1000_000.0
        // The event is sent after both branches, so repeated init calls also report a cost.
        TimeMonitor.onEvent("ttp_sdk_time_cost", hashMapOf(
            "cost_time" to costTime,
            "ttp_sdk_time_cost_scene" to type,
            "device_score" to TimeMonitor.deviceScore
        ))
    }


    override fun isInitialized(): Boolean {
        return initialized.get()
    }

    override fun addInitObserver(observer: ISdkInitObserver) {
        // Before initialization, android.util.Log is used instead of the config's logger.
        if (!isInitialized()) {
            Log.d(TAG, "DispatchManager addInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "DispatchManager addInitObserver = $observer")
        }
        sdkInitObservers.add(observer)
    }

    override fun removeInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "DispatchManager removeInitObserver = $observer")
        } else {
            config?.log?.d(TAG, "DispatchManager removeInitObserver = $observer")
        }
        sdkInitObservers.remove(observer)
    }


    private fun notifySdkInitObservers() {
        // Callbacks run on the thread that called initDispatch, while it holds both this set's
        // monitor and the object's lock.
        synchronized(sdkInitObservers) {
            sdkInitObservers.forEach {
                config?.log?.d(TAG, "DispatchManager notifySdkInitObservers observer = $it, isInitialized() = ${isInitialized()}")
                it.onInitialized()
            }
        }
    }

    @OptIn(DelicateCoroutinesApi::class)
    override fun onServerConfigUpdated() {
        if (!isInitialized()) {
            Log.e(TAG, "DispatchManager onServerConfigUpdated() error. DispatchConfig must not be null. Please initialize DispatchManager first.")
            return
        }
        config?.log?.d(TAG,"DispatchManager_onServerConfigUpdated");
        // Launches in GlobalScope on the IO dispatcher, so the caller returns at once and the job
        // is never cancelled; the work starts only after a 500 ms delay.
        GlobalScope.launch(Dispatchers.IO) {
            delay(500);
            // Both flags are set before decideDispatchState runs, and the boot traffic check runs
            // after the state decision.
            dispatchStateMachine?.tncInitSuccess?.set(true);
            dispatchStateMachine?.isRetryEnable?.set(true);
            dispatchStateMachine?.decideDispatchState()
            BootTrafficExpMonitor.checkBootTrafficExp()
        }
    }

    /**
     * Return the current dispatch state
     */
    internal val dispatchStateEnum: DispatchStateEnum
        get() {
            if (!isInitialized()) {
                Log.e(TAG, "DispatchManager getDispatchStateEnum() error. DispatchConfig must not be null. Please initialize DispatchManager first.")
                // ROW is the fallback state before initialization.
                return DispatchStateEnum.ROW
            }
            // The state machine is created before the initialized flag is set, so it is non-null
            // here.
            return dispatchStateMachine?.dispatchStateEnum!!
        }

    override fun isUSTTP(): Boolean {
        if (!isInitialized()) {
            // Before initialization, the answer comes from the persisted state in preferences, so
            // the preferences are initialized here; this also requires the stored Application.
            DispatchSPUtils.init(application!!)
            val currentDispatchStateSp = DispatchStateCache.getDispatchStateEnumSp()
            val isUSState = DispatchStateEnum.isUSTTP(currentDispatchStateSp.value)
            Log.e(TAG,"DispatchManager isUSTTP = $isUSState, currentDispatchStateSp = $currentDispatchStateSp, isInitialized() = ${isInitialized()}")
            return isUSState
        }
        return DispatchStateEnum.isUSTTP(dispatchStateEnum.value)
    }

    /**
     * Add an observer of the dispatch state
     */
    override fun addDispatchStateObserver(observer: IDispatchStateObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "DispatchManager addDispatchStateObserver = $observer")
        } else {
            config?.log?.d(TAG, "DispatchManager addDispatchStateObserver = $observer")
        }
        dispatchObservers.add(observer)
    }

    override fun removeDispatchStateObserver(observer: IDispatchStateObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "DispatchManager removeDispatchStateObserver = $observer")
        } else {
            config?.log?.d(TAG, "DispatchManager removeDispatchStateObserver = $observer")
        }
        dispatchObservers.remove(observer)
    }

    override fun getCurrentTncEtag(): String {
        // Read from the cache whether or not the module is initialized.
        val currentTncEtag = DispatchStateCache.currentTncEtag
        if (!isInitialized()) {
            Log.d(TAG, "DispatchManager getCurrentTncEtag currentTncEtag = $currentTncEtag")
        } else {
            config?.log?.d(TAG, "DispatchManager getCurrentTncEtag currentTncEtag = $currentTncEtag")
        }
        return currentTncEtag
    }

    override fun isBootState(): Boolean {
        if (!isInitialized()) {
            Log.e(TAG, "DispatchManager isBootState() error. DispatchConfig must not be null. Please initialize DispatchManager first.")
            return false
        }
        return DispatchStateCache.isBootState()
    }

    @Suppress("SpellCheckingInspection")
    override fun getRegionConfig(): String {
        // Once the string is non-empty it is never recomputed, even if region values change later.
        if (regionConfig.isNotEmpty()) {
            return regionConfig
        }
        val carrierRegion = RegionManager.regionProvider?.carrierRegion?.lowercase(Locale.ROOT)
        val carrierMccMnc = RegionManager.regionProvider?.mccMnc?.lowercase(Locale.ROOT)
        val sysRegion = RegionManager.regionProvider?.sysRegion?.lowercase(Locale.ROOT)
        val appRegion = RegionManager.regionProvider?.appRegion?.lowercase(Locale.ROOT)
        // Null parts are written as "null"; for example, a carrier region of "US" with the rest
        // null gives "carrierregion=us;mccmnc=null;sysregion=null;appregion=null". That string is
        // non-empty, so it is cached as well.
        regionConfig = "carrierregion=${carrierRegion};mccmnc=${carrierMccMnc};sysregion=${sysRegion};appregion=${appRegion}"
        return regionConfig
    }

    override fun isInitEnable(): Boolean {
        return true
    }


}
