package com.bytedance.pumbaa.network.adapter

import android.util.Log
import com.bytedance.helios.api.config.SettingsModel
import com.bytedance.helios.network.NetworkComponent
import com.bytedance.pumbaa.base.AppInfo
import com.bytedance.pumbaa.base.CommonProxy
import com.bytedance.pumbaa.base.ICommonService
import com.bytedance.pumbaa.base.IInitCallback
import com.bytedance.pumbaa.network.adapter.api.INetworkService
import com.ss.android.ugc.aweme.framework.services.annotation.ServiceImpl
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The network module: keeps the host's proxy and the settings getter, starts the Helios network
 * component once and reports its init.
 */
@ServiceImpl(service = [INetworkService::class, ICommonService::class])
class NetworkServiceImpl : INetworkService {

    val settings: SettingsModel?
        get() = settingsGetter?.invoke()

    override fun init(appInfo: AppInfo, proxy: CommonProxy, settings: (() -> SettingsModel?)?, callback: IInitCallback?) {
        NetworkServiceImpl.proxy = proxy
        if (settings != null) {
            settingsGetter = settings
        }
        // The adapter starts this module before TTNet and Pumbaa starts it again: the second call
        // only refreshes proxy and settings.
        if (initialized.compareAndSet(false, true)) {
            NetworkComponent.init(appInfo, proxy, settingsGetter)
            Log.d(TAG, "network monitor enabled=${this.settings?.networkConfig?.enabled}")
            callback?.onInitialized()
        }
    }

    override fun updateSettings() {
        NetworkComponent.updateSettings()
        Log.d(TAG, "network settings: ${settings?.networkConfig}")
    }

    override fun isInitialized(): Boolean = initialized.get()

    /**
     * One module state for the process: the registry makes one instance for the adapter's
     * single lookup and another for Pumbaa's module set.
     */
    companion object {
        private const val TAG = "Pumbaa-Network"

        private val initialized = AtomicBoolean(false)

        @Volatile
        var proxy: CommonProxy? = null
            private set

        private var settingsGetter: (() -> SettingsModel?)? = null
    }
}
