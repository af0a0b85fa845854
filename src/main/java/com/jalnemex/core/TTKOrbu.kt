/*
 * Process-wide facade: hosts install the delegate, event reporter, config center and domain
 * identifier through setters, and every request or state query goes to the current delegate. Every
 * field is volatile, so a setter on one thread is seen by calls on others. The hard block config
 * is passed straight to HardBlockConfigManager instead of being kept here.
 */
package com.jalnemex.core

import com.jalnemex.core.adapter.TTKOrbuContext
import com.jalnemex.core.adapter.TTKResponse
import com.jalnemex.core.api.ITTKOrbu
import com.jalnemex.core.api.ITTKOrbuRequest
import com.jalnemex.core.api.ITTKOrbuRequestPayload
import com.jalnemex.core.api.ITTKOrbusActiveCallback
import com.jalnemex.core.config.BootConfig
import com.jalnemex.core.config.IConfigCenter
import com.jalnemex.core.config.IDomainTypeIdentifier
import com.jalnemex.core.impl.TTKDowngradeOrbuDelegate
import com.jalnemex.core.init.HardBlockConfig
import com.jalnemex.core.init.HardBlockConfigManager
import com.jalnemex.core.mob.ITTKEventReport

/**
 * The host's entry to the request sandbox SDK. Calls go to the installed delegate: the SDK
 * (TTPOrbuDelegate) or, until one is installed or when the sandbox is switched off, the
 * downgrade delegate that intercepts nothing.
 */
object TTKOrbu {
    /**
     * Never null, so every forwarding call works before setDelegate.
     */
    @Volatile
    private var delegate: ITTKOrbu = TTKDowngradeOrbuDelegate()

    @Volatile
    private var eventReport: ITTKEventReport? = null

    @Volatile
    private var configCenter: IConfigCenter? = null

    @Volatile
    private var domainTypeIdentifier: IDomainTypeIdentifier? = null

    @Volatile
    var isDebug: Boolean = false
        private set

    @JvmStatic
    fun setDelegate(delegate: ITTKOrbu) {
        // Takes effect on the next call; a call already forwarded finishes on the previous
        // delegate.
        this.delegate = delegate
    }

    @JvmStatic
    fun setEventReportImpl(report: ITTKEventReport?) {
        eventReport = report
    }

    @JvmStatic
    fun eventReport(): ITTKEventReport? = eventReport

    @JvmStatic
    fun setDebug(debug: Boolean) {
        isDebug = debug
    }

    @JvmStatic
    fun setHardBlockConfig(config: HardBlockConfig?) {
        // Not stored here; HardBlockConfigManager holds it, and null is passed on as given.
        HardBlockConfigManager.setConfig(config)
    }

    @JvmStatic
    fun setConfigCenter(center: IConfigCenter?) {
        configCenter = center
    }

    @JvmStatic
    fun setDomainTypeIdentifier(identifier: IDomainTypeIdentifier?) {
        domainTypeIdentifier = identifier
    }

    /** The kind of domain of a host, or null while no identifier is set. */
    @JvmStatic
    fun identifyDomainType(host: String?): String? = domainTypeIdentifier?.identify(host)

    /** The config center's current boot config, else the delegate's default. */
    @JvmStatic
    fun getBootConfig(): BootConfig = configCenter?.updateConfig() ?: delegate.getBootConfig()

    @JvmStatic
    fun activeOrbu(context: TTKOrbuContext, state: String, callback: ITTKOrbusActiveCallback) {
        // The delegate reports the resulting strategy through callback, using the codes of
        // ITTKOrbusActiveCallback.
        delegate.activeOrbu(context, state, callback)
    }

    /**
     * The delegate's response is returned as is; null is what isBlock reads as pass.
     */
    @JvmStatic
    fun <T : ITTKOrbuRequestPayload> shouldInterceptTTKRequest(request: ITTKOrbuRequest<out T>): TTKResponse? =
        delegate.shouldInterceptTTKRequest(request)

    @JvmStatic
    fun enableInterceptor(): Boolean = delegate.enableInterceptor()

    @JvmStatic
    fun getCurOrbuState(): String = delegate.getCurOrbuState()

    @JvmStatic
    fun getCurOrbuInternalState(): String = delegate.getCurOrbuInternalState()

    @JvmStatic
    fun nativeReportStrategy(): Int = delegate.nativeReportStrategy()

    @JvmStatic
    fun hitSampleDrop(): Boolean = delegate.hitSampleDrop()

    @JvmStatic
    fun getExperimentGroup(): String = delegate.getExperimentGroup()

    @JvmStatic
    fun getStoreRegion(): String? = delegate.getStoreRegion()

    @JvmStatic
    fun getOrbuSDKVersion(): String = delegate.getOrbuSDKVersion()

    @JvmStatic
    fun getRuleHash(): String = delegate.getRuleHash()
}
