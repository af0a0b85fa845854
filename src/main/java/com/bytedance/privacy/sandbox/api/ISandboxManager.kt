/*
 * Defines the contract a sandbox manager adds to ISdkManager: an early setup step called from
 * attachBaseContext, setup from a SandboxConfig, a per-channel check for silent blocking, and
 * paired add/remove calls for activation, hard-block and network-block observers.
 */
package com.bytedance.privacy.sandbox.api

import android.app.Application
import com.bytedance.privacy.basics.ISdkManager
import com.bytedance.privacy.sandbox.api.active.IActiveObserver
import com.bytedance.privacy.sandbox.api.active.IHardBlockObserver
import com.bytedance.privacy.sandbox.api.active.INetworkBlockObserver
import com.bytedance.privacy.sandbox.api.config.SandboxConfig
import ttp.orbu.sdk.Channel

interface ISandboxManager : ISdkManager {
    fun onSettingsUpdate()

    /**
     * Defaults to false, so an implementation that does not override it reports the sandbox as not
     * activated.
     */
    fun isActivated(): Boolean = false

    /**
     * 注意该方法会在attachBaseContext中执行
     */
    fun preInitInAttachBaseContext(application: Application)

    /**
     * The default body is empty, so an implementation that does not override it ignores the
     * config.
     */
    fun initSandbox(config: SandboxConfig) {}

    /**
     * sandbox 激活前，是否需要静默拦截，该channel
     */
    fun isChannelNeedHardBlock(channel: Channel): Boolean

    fun addActiveObserver(observer: IActiveObserver)

    fun removeActiveObserver(observer: IActiveObserver)

    fun addHardBlockObserver(observer: IHardBlockObserver)

    fun removeHardBlockObserver(observer: IHardBlockObserver)

    fun addNetworkBlockObserver(observer: INetworkBlockObserver)

    fun removeNetworkBlockObserver(observer: INetworkBlockObserver)

    /**
     * Both getters are nullable, so callers must handle a missing value.
     */
    fun getExperimentRuleHash(): String?

    fun getExperimentRuleGroup(): String?
}
