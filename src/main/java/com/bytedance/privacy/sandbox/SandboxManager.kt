/*
 * Coordinates the sandbox's one-time setup and keeps the hard-block configuration in step with
 * region, dispatch state, activation and settings changes. initSandbox stores the config, prepares
 * SharedPreferences and the TTKOrbu reporter, and registers observers on DispatchManager,
 * RegionManager and its own active set. It then creates SandboxActive and the channels before
 * marking itself initialized. Each of those observers, and onSettingsUpdate as well, ends in
 * initHardBlockConfig. That method recomputes sandboxBlockConfig, pushes it to TTKOrbu and hands
 * it to the hard-block observers, while the channel and experiment queries read that shared field
 * through isTargetRuleGroup.
 */
package com.bytedance.privacy.sandbox

import android.app.Application
import android.util.Log
import com.bytedance.privacy.basics.TimeMonitor
import com.bytedance.privacy.basics.TimeMonitor.CostTimeType
import com.bytedance.privacy.basics.takeIfNotNullOrEmpty
import com.bytedance.privacy.dispatch.DispatchManager
import com.bytedance.privacy.dispatch.api.state.DispatchStateEnum
import com.bytedance.privacy.dispatch.api.state.IDispatchStateObserver
import com.bytedance.privacy.region.RegionManager
import com.bytedance.privacy.region.api.IRegionObserver
import com.bytedance.privacy.basics.Region
import com.bytedance.privacy.region.api.UpdateTypeEnum
import com.bytedance.privacy.sandbox.active.SandboxActive
import com.bytedance.privacy.sandbox.api.ISandboxManager
import com.bytedance.privacy.sandbox.api.active.IActiveObserver
import com.bytedance.privacy.sandbox.api.active.IHardBlockObserver
import com.bytedance.privacy.sandbox.api.active.INetworkBlockObserver
import com.bytedance.privacy.sandbox.api.active.ISandboxActive
import com.bytedance.privacy.sandbox.api.config.SandboxBlockConfig
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import com.bytedance.privacy.sandbox.channel.ChannelDispatcher
import com.bytedance.privacy.sandbox.channel.network.NetworkManager
import com.bytedance.privacy.sandbox.report.OrbuCombineReporter
import com.bytedance.privacy.sandbox.utils.ActivityRecorder
import com.bytedance.privacy.sandbox.utils.SandboxExecutorService
import com.bytedance.privacy.sandbox.utils.SandboxSpUtils
import com.bytedance.privacy.basics.ISdkInitObserver
import com.jalnemex.core.TTKOrbu
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import ttp.orbu.sdk.Channel

internal object SandboxManager : ISandboxManager {

    /**
     * Set only by preInitInAttachBaseContext; initSandbox does not read it and passes
     * config.application to SandboxSpUtils instead.
     */
    internal var application: Application? = null
    /**
     * Becomes true only after all init wiring finishes, so isInitialized stays false while
     * initSandbox is still running, and a second initSandbox call skips the setup block.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    internal var config: SandboxConfig? = null
        internal set
    fun getConfig() = config
    private var sandboxActive: ISandboxActive? = null
    /**
     * Copy-on-write sets ignore duplicate observers and let the notification loops iterate a
     * snapshot while other threads add or remove.
     */
    private var sdkInitObservers = CopyOnWriteArraySet<ISdkInitObserver>()
    internal var activeObservers = CopyOnWriteArraySet<IActiveObserver>()
    private var hardBlockObservers = CopyOnWriteArraySet<IHardBlockObserver>()
    internal var networkBlockObservers = CopyOnWriteArraySet<INetworkBlockObserver>()
    /**
     * Last result of initHardBlockConfig; it stays null unless all four gating conditions held,
     * and it is read by isTargetRuleGroup and the experiment getters.
     */
    private var sandboxBlockConfig: SandboxBlockConfig? = null

    /**
     * Stores the application and starts activity monitoring without needing a config, so it can
     * run before initSandbox.
     */
    override fun preInitInAttachBaseContext(application: Application) {
        this.application = application
        /**
         * 监听 activity 切换
         */
        ActivityRecorder.monitor(application)
    }

    /**
     * Synchronized on the object so two concurrent callers cannot both pass the isInitialized
     * check; a repeated call only logs, but both paths record a timing event.
     */
    @Synchronized
    override fun initSandbox(config: SandboxConfig) {
        val costTimeType = CostTimeType.SANDBOX_IMPL_INIT_TIME
        val start = System.nanoTime()
        if (!isInitialized()) {
            this.config = config
            if (!config.isOutBuild) {
                this.config?.log?.d(TAG, "SandboxManager initSandbox_into SandboxConfig = $config")
            }

            /**
             * 初始化 SharedPreferences
             */
            SandboxSpUtils.init(config.application!!)


            TTKOrbu.setEventReportImpl(OrbuCombineReporter)

            // These three observers are registered only once because the whole block is guarded by
            // the initialized flag; each one recomputes the hard-block config when its source
            // changes.
            DispatchManager.addDispatchStateObserver(object : IDispatchStateObserver {
                override fun onStateChanged(currentDispatchState: DispatchStateEnum, lastDispatchState: DispatchStateEnum) {
                    initHardBlockConfig()
                }
            })

            RegionManager.addRegionObserver(object : IRegionObserver {
                override fun onRegionChanged(currentRegion: Region, lastRegion: Region, updateType: UpdateTypeEnum) {
                    initHardBlockConfig()
                }
            })

            // Added before SandboxActive is created, so on an activation change ChannelDispatcher
            // is updated first and the hard-block config is recomputed after it.
            addActiveObserver(object : IActiveObserver {
                override fun onActive(isActivated: Boolean, enableStrategy: Int) {
                    ChannelDispatcher.onSandboxActive(isActivated, enableStrategy)
                    initHardBlockConfig()
                }
            })

            sandboxActive = SandboxActive()
            sandboxActive?.init()

            ChannelDispatcher.initChannel(config)

            // Set before notifying, so init observers already see isInitialized() as true inside
            // onInitialized.
            initialized.set(true)

            notifySdkInitObservers()

            config.log.i(TAG, "SandboxManager initSandbox_into isInitialized() = ${isInitialized()}")
        } else {
            config.log.d(TAG, "SandboxManager initSandbox_after isInitialized() = ${isInitialized()}")
        }
        // Elapsed nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000 ns is
        // reported as 2.5.
        TimeMonitor.onEvent("ttp_sdk_time_cost",
            hashMapOf(Pair("cost_time", (System.nanoTime() - start) / 1000000.0),
                Pair("ttp_sdk_time_cost_scene", costTimeType),
                Pair("device_score", TimeMonitor.deviceScore)))
    }

    override fun isInitialized(): Boolean {
        return this.initialized.get()
    }

    override fun isInitEnable(): Boolean {
        // Before initSandbox config is null, so this returns false; after that it calls the
        // sandboxEnable supplier on every invocation rather than caching the result.
        val isInitEnable = config?.sandboxSettingsModel?.sandboxEnable?.invoke() ?: false
        val content = "SandboxManager isInitEnable isInitEnable = " + isInitEnable + ", isUSTTPRegion = " + RegionManager.isUSTTPRegion()
        // Before init there is no config logger, so the platform Log is used instead; every add
        // and remove method below makes the same switch.
        if (!isInitialized()) {
            Log.d(TAG, content)
        } else {
            config?.log?.d(TAG, content)
        }
        return isInitEnable
    }

    override fun addInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager addInitObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager addInitObserver = $observer")
        }
        this.sdkInitObservers.add(observer)
    }

    override fun removeInitObserver(observer: ISdkInitObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager removeInitObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager removeInitObserver = $observer")
        }
        this.sdkInitObservers.remove(observer)
    }

    private fun notifySdkInitObservers() {
        // Holds the set's monitor during the callbacks, which run on the calling thread, here the
        // thread inside initSandbox.
        synchronized(this.sdkInitObservers) {
            for (observer in sdkInitObservers) {
                this.config?.log?.d(TAG, "SandboxManager notifySdkInitObservers observer = $observer, isInitialized() = ${isInitialized()}")
                observer.onInitialized()
            }
        }
    }

    override fun isActivated(): Boolean {
        if (!isInitialized()) {
            Log.e(TAG, "SandboxManager isActivated = false, isInitialized = false")
        } else {
            config?.log?.d(TAG, "SandboxManager isActivated = ${sandboxActive?.isActivated()}")
        }
        // Returns false until SandboxActive exists; the pre-init branch above logs at error level.
        return sandboxActive?.isActivated() ?: false
    }

    override fun addActiveObserver(observer: IActiveObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager addActiveObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager addActiveObserver = $observer")
        }
        this.activeObservers.add(observer)
    }

    override fun removeActiveObserver(observer: IActiveObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager removeActiveObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager removeActiveObserver = $observer")
        }
        this.activeObservers.remove(observer)
    }

    /**
     * Refreshes channel settings first, then recomputes the hard-block config against the new
     * settings.
     */
    override fun onSettingsUpdate() {
        /**
         * AG 配置更新
         */
        ChannelDispatcher.onSettingsUpdate()
        /**
         * HardBlock 配置更新
         */
        initHardBlockConfig()
    }

    override fun addHardBlockObserver(observer: IHardBlockObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager addHardBlockObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager addHardBlockObserver = $observer")
        }
        this.hardBlockObservers.add(observer)
    }

    override fun removeHardBlockObserver(observer: IHardBlockObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager removeHardBlockObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager removeHardBlockObserver = $observer")
        }
        this.hardBlockObservers.remove(observer)
    }

    /**
     * When any gate fails, the field becomes null, and that null is still pushed to TTKOrbu and to
     * every observer, so listeners also hear when blocking is lifted.
     */
    internal fun initHardBlockConfig() {
        /**
         * 「启停 & 切端 & DispatchState & 配置更新」的时候更新
         */
        sandboxBlockConfig = if (
            RegionManager.isUSTTPRegion()
            && isActivated()
            && DispatchManager.isUSTTP()
            && NetworkManager.hasBootAgConfig()
        ) {
            // The supplier is called again on each recompute, so the stored value follows the
            // current settings.
            config?.sandboxSettingsModel?.sandboxBlockConfig?.invoke()
        } else {
            null
        }
        TTKOrbu.setHardBlockConfig(sandboxBlockConfig?.hardBlockConfig)
        config?.log?.d(TAG, "SandboxManager sandboxBlockConfig = $sandboxBlockConfig")
        synchronized(hardBlockObservers) {
            for (observer in hardBlockObservers) {
                // Each observer gets its own executor task, and the lambda reads
                // sandboxBlockConfig when it runs, so a task may deliver a value set by a later
                // recompute.
                SandboxExecutorService.execute {
                    observer.onConfigUpdate(sandboxBlockConfig)
                }
            }
        }
    }

    /**
     * A single "*" entry targets every device, so ["*"] gives true, while ["*", "g1"] has size 2
     * and falls through to the membership check. There, ["g1", "g2"] with group "g2" gives true. A
     * missing list, or a group that takeIfNotNullOrEmpty turns into null, gives false.
     */
    private fun isTargetRuleGroup(): Boolean {
        // Copied to a local so both reads below see the same config even if initHardBlockConfig
        // reassigns the field in between.
        val blockConfig = sandboxBlockConfig
        val targetRuleGroupList = blockConfig?.hardBlockConfig?.targetRuleGroupList
        if (targetRuleGroupList != null) {
            //如果为全量
            if (targetRuleGroupList.size == 1 &&
                targetRuleGroupList[0] == "*") {
                return true
            } else {
                return blockConfig?.rulesExperimentGroup?.takeIfNotNullOrEmpty()?.let {
                    targetRuleGroupList.contains(
                        it
                    )
                } ?: false
            }
        }
        return false
    }

    override fun isChannelNeedHardBlock(channel: Channel): Boolean {
        /**
         * 在灰度名单中
         */
        if (isTargetRuleGroup()) {
            // Matches the channel's enum name against the list; a missing list makes the
            // comparison null, which == true turns into false.
            return sandboxBlockConfig?.hardBlockConfig?.blockChannelList?.contains(channel.name) == true
        }

        return false
    }

    /**
     * Exposes the experiment group only while this device is targeted; outside the rollout callers
     * get null.
     */
    override fun getExperimentRuleGroup(): String? {
        if (isTargetRuleGroup()) {
            return sandboxBlockConfig?.rulesExperimentGroup
        }
        return null
    }

    /**
     * Returns TTKOrbu's rule hash only for targeted devices; a throw is logged and, like the
     * non-target case, yields null.
     */
    override fun getExperimentRuleHash(): String? {
        var ruleHash: String? = null
        if (isTargetRuleGroup()) {
            try {
                return TTKOrbu.getRuleHash()
            } catch (e: Throwable) {
                config?.log?.e(TAG, "getExperimentRuleHash run error: $e")
                e.printStackTrace()
            }
        }
        return ruleHash
    }

    override fun addNetworkBlockObserver(observer: INetworkBlockObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager addNetworkBlockObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager addNetworkBlockObserver = $observer")
        }
        // Unlike the hard-block observers, this set is never notified in this object; it is
        // internal, so other code in the module can read it.
        networkBlockObservers.add(observer)
    }

    override fun removeNetworkBlockObserver(observer: INetworkBlockObserver) {
        if (!isInitialized()) {
            Log.d(TAG, "SandboxManager removeNetworkBlockObserver = $observer")
        } else {
            this.config?.log?.d(TAG, "SandboxManager removeNetworkBlockObserver = $observer")
        }
        networkBlockObservers.remove(observer)
    }


    /**
     * Initialized with the object itself, so it already holds its value before any method can run,
     * even though it is declared last.
     */
    private val TAG = "Sandbox_LOG-SandboxManager"
}
